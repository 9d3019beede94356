/*
 * Shows and edits the signed-in user's profile: nickname, area, gender, birthday and avatar, plus
 * a logout action. onCreate builds four tagged rows in a container and loads the province and city
 * tree from a bundled JSON asset. initUI then fills each row from the user cached by CacheUtil.
 * Each row opens an edit dialog held in the mDialog field; confirming writes the change to the
 * cached user and UserDao, refreshes that row and posts the whole profile to the server.
 * networkCallBack dispatches replies by request code: 2 profile sync, 3 avatar upload, 4 logout.
 */
package com.cylatra.autonews.ui.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.AreaDao;
import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.City;
import com.cylatra.autonews.domain.Provice;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.FaceClippingActivity;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.utils.UIUtil;
import com.cylatra.autonews.view.fab.FloatButton;
import com.cylatra.autonews.view.wheel.widget.OnWheelChangedListener;
import com.cylatra.autonews.view.wheel.widget.OnWheelScrollListener;
import com.cylatra.autonews.view.wheel.widget.WheelView;
import com.cylatra.autonews.view.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.gitonway.lee.niftymodaldialogeffects.lib.EffectsUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP个人信息页面
 *
 **/
@SuppressLint("InflateParams")
public class AccountActivity extends BaseNetWorkActivity implements
		OnClickListener {
	/**
	 * Reassigned each time the nickname dialog opens; networkCallBack case 1 also reads its text.
	 */
	private EditText mEdtNickname;// 昵称
	private DatePicker mDpBirthday;// 生日
	private LinearLayout mContainer;// 个人信息条目-容器
	private FloatButton mBackButton;// 返回
	// 弹出式时间选择（生日）
	private AlertDialog mDialog;// 选项框
	/**
	 * Confirm and cancel buttons of whichever dialog was opened last; each dialog method rebinds
	 * them to its own layout.
	 */
	private TextView mBtnConfirm;// 确定按钮
	private TextView mBtnCancel;// 取消按钮
	// 性别
	private LinearLayout mMaleLayout;// 男层
	private ImageView mChkMale;// 男图标
	private TextView mTvMale;// 男
	private LinearLayout mFemaleLayout;// 女层
	private ImageView mChkFemale;// 女图标
	private TextView mTvFemale;// 女
	/**
	 * Loaded from the stored user when the gender dialog opens, then set to 1 when male is tapped
	 * and 0 when female is tapped.
	 */
	private Integer mGenderInteger;// 选中的性别
	/**
	 * Entry animation for the dialogs; each show listener overwrites it just before starting the
	 * effect.
	 */
	private Effectstype type;// 对话框模板
	/**
	 * True while the province wheel is scrolling, so change events during the scroll skip
	 * rebuilding the city wheel until the scroll ends.
	 */
	private boolean mScrolling = false;
	/**
	 * Working birthday date shared by updateBirthdayDialog, its date listener and updateDate,
	 * which saves whatever this holds.
	 */
	private Calendar cal = Calendar.getInstance();
	// 头像
	private ImageView mAvatarImage;
	/**
	 * Local path of the clipped avatar image returned by the clipping activity.
	 */
	private String facePath;
	private Intent mIntent;
	// 地区选择
	private List<Provice> mProvicesList;// 省份列表
	/**
	 * Read from the user when the area dialog opens, and replaced by the wheel selection on
	 * confirm.
	 */
	private Integer mProviceId;// 选中省份id
	private Integer mCityId;// 选中城市id
	// 安全退出
	private Button mLogoutButton;

	/**
	 * The rows must be added before initUI runs, because the update methods look up each row by
	 * its title tag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页面切换动画
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.account);
		PageName = ConstantUtil.UserData;
		// 返回
		mBackButton = (FloatButton) findViewById(R.id.back);
		mBackButton.setOnClickListener(this);
		// 头像
		mAvatarImage = (ImageView) findViewById(R.id.avatar);
		mAvatarImage.setOnClickListener(this);
		// 安全退出
		mLogoutButton = (Button) findViewById(R.id.logout);
		mLogoutButton.setOnClickListener(this);

		// 初始化个人信息条目
		mContainer = (LinearLayout) findViewById(R.id.container);
		// Each row is tagged with its title resource id. The birthday row is added last, gets no
		// inner line, and is followed by a separate divider.
		mContainer.addView(createItem(R.string.personal_info_nickname, true,
				true), UIUtil.LL_54);
		mContainer.addView(createItem(R.string.personal_info_area, true, true),
				UIUtil.LL_54);
		mContainer.addView(createItem(R.string.personal_info_sex, true, true),
				UIUtil.LL_54);
		mContainer.addView(createItem(R.string.personal_info_birthday, false,
				true), UIUtil.LL_54);
		// A 1 dp divider in the common background color closes the list under the birthday row.
		mContainer.addView(createLine());
		// 初始化省份信息
		initProvice();
		// 初始化界面
		initUI();
	}

	/**
	 * Refreshes every row and the avatar from the cached user. It runs at start and after
	 * successful replies in networkCallBack; there, dismissing the old dialog closes any edit
	 * dialog still open. A fresh AlertDialog is then made for the next edit.
	 */
	private void initUI() {
		// 特殊情况下退出，关闭对话框
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// 昵称
		updateNickname();
		// 地区
		refrushArea();
		// 性别
		updateGender();
		// 生日
		updateBirthday();
		// 头像
		GlobalApplication.getImageLoader().displayImage(
				CacheUtil.getUser().getFace(), mAvatarImage,
				GlobalApplication.getLoaderOptionsFace());
		// 重建对话框对象
		mDialog = new AlertDialog.Builder(mContext).create();
	}

	// 初始化省份信息
	private void initProvice() {
		// The list starts empty on each call, so a failed read leaves only the provinces parsed
		// before the error.
		mProvicesList = new ArrayList<Provice>();
		BufferedReader br = null;
		InputStream is = null;
		InputStreamReader isr = null;
		StringBuilder builder;
		String line;
		try {
			is = GlobalApplication.mContext.getResources().getAssets()
					.open("area.dat");
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			builder = new StringBuilder();
			// Lines are joined without separators; JSON ignores line breaks between tokens, so the
			// whole asset parses as one text.
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}
			// Expected shape: an object whose root array holds provinces, each with an id, a name
			// and a city array; each city object has an id, a name and a provinceId. A missing key
			// raises JSONException and stops the loop.
			JSONObject jsonObject = new JSONObject(builder.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("root");
			JSONObject provinceObj;
			JSONArray cityArray;
			JSONObject cityObj;
			List<City> citiesList;
			for (int i = 0; i < jsonArray.length(); i++) {
				provinceObj = jsonArray.optJSONObject(i);
				cityArray = provinceObj.getJSONArray("city");
				citiesList = new ArrayList<City>();
				for (int j = 0; j < cityArray.length(); j++) {
					cityObj = cityArray.optJSONObject(j);
					citiesList.add(new City(cityObj.getInt("id"), cityObj
							.getString("name"), cityObj.getInt("provinceId")));
				}
				// Provinces are stored in asset order. updateAreaDialog uses that order, treating
				// province id n as list position n - 1.
				mProvicesList.add(new Provice(provinceObj.getInt("id"), provinceObj
						.getString("name"), Provice.ROOT_PID, citiesList));
			}
		} catch (IOException e) {
			// Read and parse errors are only printed; the activity continues with whatever list
			// was built.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closes the reader chain from the outermost reader inward. Closing an already closed
			// stream has no effect for these stream types.
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 更新昵称
	private void updateNickname() {
		// 个人信息条目
		RelativeLayout layout = (RelativeLayout) mContainer
				.findViewWithTag(R.string.personal_info_nickname);
		// The row is found by the title resource id that createItem stored as its tag; text2 holds
		// the row's value.
		TextView tvNickname = (TextView) layout.findViewById(R.id.text2);
		tvNickname.setText(CacheUtil.getUser().getNickname());
	}

	// 更新地区
	private void refrushArea() {
		// 个人信息条目
		RelativeLayout layout = (RelativeLayout) mContainer
				.findViewWithTag(R.string.personal_info_area);
		// 文本
		TextView tvArea = (TextView) layout.findViewById(R.id.text2);
		// 省份对象
		City provice = null;
		// 地区
		String area = "";
		// A province id of 0 or less means no area is set, so no lookup is made and the row shows
		// the unset text.
		if (CacheUtil.getUser().getProvince() > 0) {
			// 获取省份对象
			provice = AreaDao.getInstance().getProvince(
					CacheUtil.getUser().getProvince());
			if (provice != null) {
				area = provice.getName();
			}
		}
		if (provice != null) {
			if (CacheUtil.getUser().getCity() > 0) {
				// 获取城市对象
				City city = AreaDao.getInstance().getCity(provice.get_id(),
						CacheUtil.getUser().getCity());
				// A city is appended only when its name differs from the province name. For
				// example, a province X whose city is also named X shows "X", not "X X".
				if (city != null && !city.getName().equals(area)) {
					area = area + " " + city.getName();
				}
			}
		}
		// The area stays empty when no province was found, including when the stored id has no
		// matching entry.
		if ("".equals(area)) {
			area = getString(R.string.personal_info_unset);
		}
		tvArea.setText(area);
	}

	// 更新性别
	private void updateGender() {
		// 个人信息条目
		RelativeLayout layout = (RelativeLayout) mContainer
				.findViewWithTag(R.string.personal_info_sex);
		TextView tvGender = (TextView) layout.findViewById(R.id.text2);
		tvGender.setText(CacheUtil.getUser().getSexRes());
	}

	// 更新生日
	private void updateBirthday() {
		// 个人信息条目
		RelativeLayout layout = (RelativeLayout) mContainer
				.findViewWithTag(R.string.personal_info_birthday);
		TextView tvBirthday = (TextView) layout.findViewById(R.id.text2);
		// The stored birthday can be the literal text "null", which shows the unset text. Any
		// other value, including "0000-00-00", is shown as stored.
		if ("null".equals(CacheUtil.getUser().getBirthday())) {
			tvBirthday.setText(R.string.personal_info_unset);
		} else {
			String date = CacheUtil.getUser().getBirthday();
			tvBirthday.setText(date);
		}
	}

	// 创建个人信息条目
	@SuppressLint("InflateParams")
	private View createItem(int titleRes, boolean hasLine, boolean hasArrow) {
		// Inflated with no parent; onCreate supplies the layout params when it adds the row.
		View view = inflater.inflate(R.layout.style_line_right, null);
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText(titleRes);
		View line = view.findViewById(R.id.line);
		if (hasLine) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
		View arrow = view.findViewById(R.id.arrow);
		if (hasArrow) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.GONE);
		}
		// The title resource id doubles as the row's tag: the update methods find the row by it,
		// and itemOnClickListener switches on it.
		view.setTag(titleRes);
		view.setOnClickListener(itemOnClickListener);
		return view;
	}

	// 创建间隔线
	private View createLine() {
		// Builds a full-width divider 1 dp high, converted to pixels through DeviceUtil.
		View line = new View(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil
						.dip2px(1.0f));
		line.setLayoutParams(params);
		line.setBackgroundColor(getResources().getColor(R.color.bg_common));
		return line;
	}

	// 点击事件-个人信息条目项
	private OnClickListener itemOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer set in createItem, so parsing its text yields the same
			// resource id the cases compare against.
			int position = Integer.parseInt(v.getTag().toString());
			switch (position) {
			case R.string.personal_info_birthday:// 生日
				updateBirthdayDialog();
				break;
			case R.string.personal_info_nickname:// 昵称
				updateNicknameDialog();
				break;
			case R.string.personal_info_area:// 地区
				updateAreaDialog();
				break;
			case R.string.personal_info_sex:// 性别
				updateGenderDialog();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Handles the fixed views wired in onCreate; row clicks go through itemOnClickListener
		// instead.
		switch (v.getId()) {
		case R.id.back:// 返回
			onBackPressed();
			break;
		case R.id.avatar:// 头像
			mIntent = new Intent(mContext, FaceClippingActivity.class);// 跳转到裁剪页面
			// The clipped image path comes back in onActivityResult under this same request code.
			startActivityForResult(mIntent, ConstantUtil.REQUEST_TAKE_PICTURE);
			break;
		case R.id.logout:// 安全退出
			logout();
			break;

		}
	}

	@Override
	public void onBackPressed() {
		MyLogUtil.i("onBackPressed");
		// Hides the keyboard first, then finishes with the reverse of the animation used in
		// onCreate.
		hideSoftKeyboard();
		super.onBackPressed();
		finish();
		// 页面切换动画
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/**
	 * Saves the date held in cal, not the picker, as the user's birthday, refreshes the row and
	 * syncs to the server; callers must set cal first.
	 */
	private void updateDate() {
		User bean = CacheUtil.getUser();
		bean.setBirthday(DateUtil.format_ymd(cal.getTime()));
		UserDao.getInstance().update(bean, 1);
		updateBirthday();
		// 更新信息到服务器
		updateInfo();
	}

	/**
	 * 裁剪头像页面返回后回调的方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ConstantUtil.REQUEST_TAKE_PICTURE:
			// Only the clipping activity's success code leads to an upload, and only with a
			// non-empty path.
			if (resultCode == ConstantUtil.RESULT_TAKE_PICTURE) {
				facePath = data.getStringExtra(ConstantUtil.INTENT_PATH);
				MyLogUtil.i("facePath = " + facePath);
				if (facePath != null && !"".equals(facePath)) {
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						JSONObject paramInfo = new JSONObject();
						// The request fields travel as one JSON string under the form key info,
						// with the image file attached. The reply reaches networkCallBack as
						// request code 3.
						paramInfo.put("code", 2011);
						paramInfo.put("token", CacheUtil.getUser().getToken());
						params.put("info", paramInfo.toString());
						requestPostAsyncRequestWithFile(
								3,
								getString(R.string.progress_upload),
								"https://i.example/api/v1/mobile.php", params,
								new File(facePath));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	// 更新地区 弹出框
	@SuppressLint("NewApi")
	private void updateAreaDialog() {
		// Shows a province wheel and a city wheel in the dialog. The dialog is shown first and the
		// custom layout then replaces its window content; the show listener slides the layout in
		// over 500 ms.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create();
		}
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_reset_area, null);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Slideright;
				EffectsUtils.start(layout, type, 500);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		// setContentView runs after show, so the custom layout replaces the content the dialog
		// installed when shown.
		mDialog.getWindow().setContentView(layout);
		// 省份
		final WheelView provice = (WheelView) layout.findViewById(R.id.provice);
		provice.setViewAdapter(new ProviceAdapter(mContext, mProvicesList));
		provice.setVisibleItems(3);
		provice.setWheelBackground(R.drawable.wheel_bg_holo);
		provice.setWheelForeground(R.drawable.wheel_val_holo);
		provice.setShadowColor(0xffffff, 0xffffff, 0xffffff);
		provice.setCurrentItem(0);
		// 城市
		final WheelView city = (WheelView) layout.findViewById(R.id.city);
		// The city wheel starts with the first province's cities to match province position 0;
		// this needs at least one loaded province.
		city.setViewAdapter(new CityAdapter(mContext, mProvicesList.get(0)
				.getCities()));
		city.setVisibleItems(3);
		city.setWheelBackground(R.drawable.wheel_bg_holo);
		city.setWheelForeground(R.drawable.wheel_val_holo);
		city.setShadowColor(0xffffff, 0xffffff, 0xffffff);
		city.setCurrentItem(0);
		// 滚动监听
		provice.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A tap or small move rebuilds the city wheel at once. During a scroll, changes
				// are ignored and onScrollingFinished rebuilds it once for the final province.
				if (!mScrolling) {
					updateCities(city, newValue);
				}
			}
		});
		provice.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				mScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				mScrolling = false;
				updateCities(city, provice.getCurrentItem());
			}
		});
		// 显示当前省份
		mProviceId = CacheUtil.getUser().getProvince();
		// 显示当前城市
		mCityId = CacheUtil.getUser().getCity();
		// Restores the saved choice only when both ids are set and the province id fits the list.
		// For example, province id 3 selects item 2; then the city whose id equals the saved city
		// id is selected, and item 0 stays if none matches.
		if (mProviceId != 0 && mCityId != 0 && mProviceId <= mProvicesList.size()) {
			provice.setCurrentItem(mProviceId - 1);
			List<City> cities = mProvicesList.get(mProviceId - 1).getCities();
			int len = cities.size();
			for (int i = 0; i < len; i++) {
				if (cities.get(i).get_id().intValue() == mCityId.intValue()) {
					city.setCurrentItem(i);
				}
			}
		}
		// 确定按钮
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads both wheel positions at confirm time. The dialog stays open here; on a
				// successful sync, networkCallBack case 2 calls initUI, which dismisses it.
				mProviceId = mProvicesList.get(provice.getCurrentItem()).get_id();
				mCityId = mProvicesList.get(provice.getCurrentItem())
						.getCities().get(city.getCurrentItem()).get_id();
				// 更新到数据库中
				User bean = CacheUtil.getUser();
				bean.setProvince(mProviceId);
				bean.setCity(mCityId);
				UserDao.getInstance().update(bean, 1);
				// 更新页面
				refrushArea();
				// 更新信息到服务器
				updateInfo();
			}

		});
		// 取消按钮
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}

		});
	}

	// 更新城市
	private void updateCities(WheelView city, int index) {
		// Swaps in an adapter for the chosen province and resets the city wheel to its first
		// entry, so the old position is not reused across provinces.
		city.setViewAdapter(new CityAdapter(mContext, mProvicesList.get(index)
				.getCities()));
		city.setCurrentItem(0);
	}

	// 修改昵称对话框
	private void updateNicknameDialog() {
		// Opens the nickname editor seeded with the current nickname. Clearing
		// FLAG_ALT_FOCUSABLE_IM on the window lets the EditText bring up the soft keyboard inside
		// the dialog.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create();
		}
		MobclickOnEvent(ConstantUtil.nickname);
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_reset_nickname, null);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Slideright;
				EffectsUtils.start(layout, type, 500);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setContentView(layout);
		// 设置自动弹出液晶键盘
		mDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		String str = CacheUtil.getUser().getNickname();
		mEdtNickname = (EditText) layout.findViewById(R.id.edt_nickname);
		mEdtNickname.setText(str);// 显示当前用户昵称
		mEdtNickname.setSelection(str.length());// 将光标移动到文本尾部
		mEdtNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit resets the text color to black before the change is applied.
				mEdtNickname.setTextColor(Color.parseColor("#000000"));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 确定按钮
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickname = mEdtNickname.getText().toString().trim();
				// The length is counted after trimming and must be 4 to 16 characters inclusive.
				// For example, "  abc " trims to 3 and is rejected with a toast, leaving the
				// stored nickname unchanged.
				if (nickname.length() < 4 || nickname.length() > 16) {
					ToastUtil.showToastLong(getString(R.string.toast_input_nickname_error));
				} else {
					User userBean = CacheUtil.getUser();
					userBean.setNickname(nickname);
					// 更新到数据库中
					UserDao.getInstance().update(userBean, 1);
					// 更新到页面
					updateNickname();
					// 更新信息到服务器
					updateInfo();
				}
			}

		});
		// 取消按钮
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}

		});
	}

	/**
	 * Opens a date picker seeded from the stored birthday or today, bounded to 80 years back and
	 * 20 years ahead of now. Picking a date after the current moment brings a toast and a reset.
	 */
	@SuppressLint("NewApi")
	private void updateBirthdayDialog() {

		if (mDialog != null) {
			mDialog = new AlertDialog.Builder(mContext).create();
		}
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_reset_birthday, null);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Slideright;
				EffectsUtils.start(layout, type, 500);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setContentView(layout);
		// 判断生日是否有效 yyyy-mm-dd
		if ("null".equals(CacheUtil.getUser().getBirthday())
				|| "0000-00-00".equals(CacheUtil.getUser().getBirthday())) {
			// The literal "null" or the all-zero date seeds the picker with today; any other value
			// goes through DateUtil.parse_ymd.
			cal.setTime(new Date());
		} else {
			cal.setTime(DateUtil.parse_ymd(CacheUtil.getUser().getBirthday()));
		}
		// year
		final int _year = cal.get(Calendar.YEAR);
		// month
		final int _month = cal.get(Calendar.MONTH);
		// day
		final int _day = cal.get(Calendar.DATE);
		// date picker
		mDpBirthday = (DatePicker) layout.findViewById(R.id.dp_birthday);
		// The bounds are relative to now: opened in year Y, the picker spans Y - 80 to Y + 20 on
		// the current month and day.
		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.add(Calendar.YEAR, 20);
		mDpBirthday.setMaxDate(maxCalendar.getTimeInMillis());

		Calendar minCalendar = Calendar.getInstance();
		minCalendar.add(Calendar.YEAR, -80);
		mDpBirthday.setMinDate(minCalendar.getTimeInMillis());

		mDpBirthday.init(_year, _month, _day,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// cal follows every picker change. A date after now shows a toast and
						// moves the picker back to the date it opened with.
						cal.set(year, monthOfYear, dayOfMonth);
						if (cal.after(Calendar.getInstance())) {
							ToastUtil.showToastShort(R.string.personal_info_birthday_error);
							mDpBirthday.updateDate(_year, _month, _day);
						}
					}
				});
		// 确定按钮
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 版本大于等于5.0
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					cal.set(mDpBirthday.getYear(), mDpBirthday.getMonth(),
							mDpBirthday.getDayOfMonth());
				}
				updateDate();
			}
		});
		// 取消按钮
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}

		});
	}

	// 更新性别，弹出窗口
	private void updateGenderDialog() {
		// Opens the gender choice with two tappable rows; the highlighted row is drawn from
		// mGenderInteger, and every tap redraws both rows.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create();
		}
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_reset_gender, null);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Slideright;
				EffectsUtils.start(layout, type, 500);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setContentView(layout);
		// 男
		mMaleLayout = (LinearLayout) layout.findViewById(R.id.male);
		// 女
		mFemaleLayout = (LinearLayout) layout.findViewById(R.id.female);
		// 男图标
		mChkMale = (ImageView) layout.findViewById(R.id.chk_male);
		// 女图标
		mChkFemale = (ImageView) layout.findViewById(R.id.chk_female);
		// 男
		mTvMale = (TextView) layout.findViewById(R.id.tv_male);
		// 女
		mTvFemale = (TextView) layout.findViewById(R.id.tv_female);
		// 显示选中的性别
		mGenderInteger = CacheUtil.getUser().getSex();
		// Any nonzero stored value shows male as selected; only 0 shows female. The click handlers
		// below apply the same icon and color pairs.
		if (mGenderInteger != 0) {
			mChkMale.setBackgroundResource(R.drawable.ic_account_gender_selected);
			mTvMale.setTextColor(Color.parseColor("#000000"));
			mChkFemale
					.setBackgroundResource(R.drawable.ic_account_gender_default);
			mTvFemale.setTextColor(Color.parseColor("#a2a2a2"));
		} else {
			mChkMale.setBackgroundResource(R.drawable.ic_account_gender_default);
			mTvMale.setTextColor(Color.parseColor("#a2a2a2"));
			mChkFemale
					.setBackgroundResource(R.drawable.ic_account_gender_selected);
			mTvFemale.setTextColor(Color.parseColor("#000000"));
		}
		// 选择男
		mMaleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap only changes mGenderInteger and the visuals; nothing is saved until
				// confirm.
				mGenderInteger = 1;
				mChkMale.setBackgroundResource(R.drawable.ic_account_gender_selected);
				mTvMale.setTextColor(Color.parseColor("#000000"));
				mChkFemale
						.setBackgroundResource(R.drawable.ic_account_gender_default);
				mTvFemale.setTextColor(Color.parseColor("#a2a2a2"));
			}
		});
		// 选择女
		mFemaleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mGenderInteger = 0;
				mChkMale.setBackgroundResource(R.drawable.ic_account_gender_default);
				mTvMale.setTextColor(Color.parseColor("#a2a2a2"));
				mChkFemale
						.setBackgroundResource(R.drawable.ic_account_gender_selected);
				mTvFemale.setTextColor(Color.parseColor("#000000"));
			}
		});
		// 确定按钮
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves mGenderInteger, either as loaded or as last tapped, to the cached user and
				// the database, then syncs.
				User user = CacheUtil.getUser();
				user.setSex(mGenderInteger);
				// 更新到数据库中
				UserDao.getInstance().update(user, 1);
				// 更新到页面
				updateGender();
				// 更新信息到服务器
				updateInfo();
			}

		});
		// 取消按钮
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}

		});

	}

	// 安全退出
	private void logout() {
		// Asks for confirmation with a shaking tips dialog. The local user is removed only after
		// networkCallBack reports success for request code 4.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(mContext).create();
		}
		// 引入ALERT布局
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_tips, null);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Shake;
				EffectsUtils.start(layout, type, 300);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setContentView(layout);
		// 提示内容
		TextView tvMessage = (TextView) layout.findViewById(R.id.tv_content);
		tvMessage.setText(getString(R.string.logout_tips));
		// 确定按钮
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request is sent. The logout request carries the
				// version name, device id and platform rather than the user token.
				mDialog.dismiss();
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject paramInfo = new JSONObject();
					paramInfo.put("code", 2073);
					paramInfo.put("buildNo", DeviceUtil.getVersionName());
					paramInfo.put("deviceId", DeviceUtil.getImei());
					paramInfo.put("platform", ConstantUtil.PLATFORM);
					params.put("info", paramInfo.toString());
					requestPostAsyncRequest(
							4,
							getString(R.string.progress_logout),
							"http://app.example/v1.1/", params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		// 取消按钮
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}

		});
	}

	// 将个人信息提交到服务器，同步
	private void updateInfo() {
		// Posts every profile field from the cached user, not just the edited one, so the server
		// receives the full current profile. Request code 2 routes the reply to networkCallBack,
		// and no progress text is passed.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject paramInfo = new JSONObject();
			paramInfo.put("code", 2012);
			paramInfo.put("token", CacheUtil.getUser().getToken());
			paramInfo.put("birthday", CacheUtil.getUser().getBirthday());
			paramInfo.put("nickname", CacheUtil.getUser().getNickname());
			paramInfo.put("gender", CacheUtil.getUser().getSex());
			paramInfo.put("provinceId", CacheUtil.getUser().getProvince());
			paramInfo.put("cityId", CacheUtil.getUser().getCity());
			paramInfo.put("districtId", CacheUtil.getUser().getDistrict());
			params.put("info", paramInfo.toString());
			requestPostAsyncRequest(
					2, null,
					"https://i.example/api/v1/mobile.php", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 网络请求回调方法
	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Dispatches on the request code given when each request was made. message.what of 1 means
		// success; otherwise message.error is shown or logged.
		switch (message.requestCode) {
		case 1:
			MyLogUtil.i("message.error= " + message.error);
			// On success, hides the keyboard when a view has focus, stores the nickname field's
			// trimmed text, sets isUpload to 0, saves the user and redraws through initUI.
			if (message.what == 1) {
				if (getCurrentFocus() != null) {
					// 关闭虚拟键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// 更新昵称，并设为同步
				User user = CacheUtil.getUser();
				user.setNickname(mEdtNickname.getText().toString().trim());
				user.setIsUpload(0);
				UserDao.getInstance().update(user); // 更新到数据库
				// 初始化页面
				initUI();
				MyLogUtil.i("UpdateInfoThread success");
			} else {
				MyLogUtil.i("UpdateInfoThread fail");
			}
			break;
		case 2:
			// 信息修改成功
			if (message.what == 1) {
				MyLogUtil.i("UpdateInfoThread success");
				// 将此信息设为同步
				User user = CacheUtil.getUser();
				user.setIsUpload(0);
				UserDao.getInstance().update(user);
				// 初始化页面
				initUI();
				ToastUtil.showToastShort(getString(R.string.personal_info_success));
			} else {
				ToastUtil.showToastShort(message.error);
			}
			break;
		case 3:// 上传头像回调
			if (message.what == 1) {
				// The reply's result is used as the new avatar URL; it is saved to the user and
				// shown at once.
				String url = message.result;
				MyLogUtil.e("url " + url);
				User user = CacheUtil.getUser();
				user.setFace(url);
				UserDao.getInstance().update(user);
				GlobalApplication.getImageLoader().displayImage(
						CacheUtil.getUser().getFace(), mAvatarImage,
						GlobalApplication.getLoaderOptionsFace());
				ToastUtil.showToastLong(getString(R.string.toast_upload_success));
			} else {
				ToastUtil.showToastLong(message.error);
			}
			break;
		case 4:
			if (message.what == 1) {
				// Logout success deletes the stored user and clears the cache before finishing, so
				// CacheUtil no longer returns this user.
				UserDao.getInstance().delete();// 删除数据库记录
				CacheUtil.setUser(null);// 删除缓存
				finish();
				// 页面切换动画
				overridePendingTransition(R.anim.open_main, R.anim.close_next);
			} else {
				ToastUtil.showToastLong(message.error);
			}
			break;
		}
	}

	/*****************
	 * wheel-area-adapter
	 ****************/
	// 省份-适配器
	private class ProviceAdapter extends AbstractWheelTextAdapter {

		/**
		 * Holds the list passed in, not a copy; getItemsCount and getItemText read it on every
		 * call.
		 */
		private List<Provice> mProvices;

		protected ProviceAdapter(Context context, List<Provice> provices) {
			// Each wheel item uses area_layout, with its text placed in the area_name view set
			// here.
			super(context, R.layout.area_layout, 0);
			setItemTextResource(R.id.area_name);
			this.mProvices = provices;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mProvices.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mProvices.get(index).getName();
		}

	}

	// 城市-适配器
	private class CityAdapter extends AbstractWheelTextAdapter {

		private List<City> mCities;

		/**
		 * Works like ProviceAdapter but over a single province's cities; updateCities creates a
		 * new one whenever the province changes.
		 */
		protected CityAdapter(Context context, List<City> cities) {
			super(context, R.layout.area_layout, 0);
			setItemTextResource(R.id.area_name);
			this.mCities = cities;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mCities.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mCities.get(index).getName();
		}

	}

}
