/*
 * Lists cars matched to a choice the user makes in a picker: a date and time in BZ mode, or a
 * single value in SX or XZ mode. The mode comes from the INTENT_INFO1 extra. initUI uses it to set
 * the title, build the picker and fill the label, and getRequestData turns the current choice into
 * the JSON sent as the info parameter. networkCallBack routes replies by request code: 1 is a
 * first page that replaces the list, and 2 is a further page appended through MyAdaptor. Closing
 * the picker reloads page one, while scrolling to the end or tapping the footer asks for the next
 * page until a short page sets allLoad.
 */
package com.cylatra.autonews.ui.selectcar.interest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.InterestBean;
import com.cylatra.autonews.domain.InterestCarBean;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.ui.selectcar.brand.FragmentModelActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.WheelViewDateTimePopWindows;
import com.cylatra.autonews.view.WheelViewSXPopWindows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestBZActivity extends BaseNetWorkActivity {

	private RadioGroup radioGroup1;
	private TextView feature, descroption, pickerTitle, birthday, viewmore,
			descrptiontitle;
	private LinearLayout container;
	private RelativeLayout descroptionLayout, centerline, bzLayout, tailView;
	private ListView listview;

	private MyAdaptor adaptor;
	private WheelViewDateTimePopWindows datePopWindows;
	private WheelViewSXPopWindows sxPopWindows;
	private InterestBean interestBean;

	private int gender;
	/**
	 * The three content views handed to showNetProgress, showNetErrorBg and hideNetErrorBg, so
	 * they are swapped out together with the loading and error backgrounds.
	 */
	private List<View> views;
	/**
	 * Mode key from the launching intent; every mode branch compares it with INTESTERPAGER_BZ,
	 * INTESTERPAGER_SX or INTESTERPAGER_XZ.
	 */
	private String TAG = null;
	private descroptionDialog desDialog;

	/**
	 * Set once a page comes back shorter than NUMBER_LOAD; initData clears it so a new choice can
	 * page again.
	 */
	private boolean allLoad = false;
	/**
	 * Recomputed on every scroll event and read only when scrolling stops, so a load starts only
	 * after the list comes to rest at its end.
	 */
	private boolean mLastItemVisible = false;
	/**
	 * Page size sent as len; a reply whose numFound is below it ends paging.
	 */
	public static final int NUMBER_LOAD = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandinterestbz);

		// Order matters: onAction attaches dismiss listeners to the picker that initUI built for
		// this mode, and initData needs TAG, the footer and the views list to be in place.
		initUI();
		onAction();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		TAG = getIntent().getExtras().getString(ConstantUtil.INTENT_INFO1);

		views = new ArrayList<View>();

		tailView = (RelativeLayout) View.inflate(mContext,
				R.layout.pull_down_foot, null);
		
		container = (LinearLayout) findViewById(R.id.container);

		descrptiontitle = (TextView) findViewById(R.id.descrptiontitle);
		viewmore = (TextView) findViewById(R.id.viewmore);
		feature = (TextView) findViewById(R.id.feature);
		descroption = (TextView) findViewById(R.id.descroption);

		adaptor = new MyAdaptor(mContext);
		listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(tailView);
		listview.setAdapter(adaptor);

		bzLayout = (RelativeLayout) findViewById(R.id.bzlayout);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);

		birthday = (TextView) findViewById(R.id.birthday);
		pickerTitle = (TextView) findViewById(R.id.imageview);

		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		descroptionLayout = (RelativeLayout) findViewById(R.id.descrptionlayout);
		centerline = (RelativeLayout) findViewById(R.id.centerline);

		views.add(descroptionLayout);
		views.add(centerline);
		views.add(listview);

		gender = 1;
		// Only the picker for this mode is created and the other field stays null, which is why
		// onAction checks both before attaching listeners.
		if (TAG.equals(ConstantUtil.INTESTERPAGER_BZ)) {
			PageName = ConstantUtil.Eight_Characters;
			initTitleBarWithImgBtn(getString(R.string.text_bzxc), null);
			pickerTitle.setText(R.string.text_rqsj);
			datePopWindows = new WheelViewDateTimePopWindows(mContext);
			// The saved birthday presets the picker only when it holds a real value; a null
			// birthday, the text "null" or "0000-00-00" leaves the picker at its own default.
			if (CacheUtil.getUser() != null
					&& CacheUtil.getUser().getBirthday() != null
					&& !"null".equals(CacheUtil.getUser().getBirthday())
					&& !"0000-00-00".equals(CacheUtil.getUser().getBirthday())) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(DateUtil.parse_ymd(CacheUtil.getUser()
						.getBirthday()));
				datePopWindows.setPrepareData(calendar);
			}

			birthday.setText(datePopWindows.formatDate() + " / "
					+ datePopWindows.formatTime());

		} else if (TAG.equals(ConstantUtil.INTESTERPAGER_SX)) {
			PageName = ConstantUtil.Animal;
			initTitleBarWithImgBtn(getString(R.string.text_sxxc), null);
			pickerTitle.setText(R.string.text_sx);
			// SX and XZ share one popup class: the second argument is 0 here and 1 for XZ, and the
			// label is filled with the matching getter, getCurSX or getCurXZ.
			sxPopWindows = new WheelViewSXPopWindows(mContext, 0);

			birthday.setText(sxPopWindows.getCurSX());
		} else if (TAG.equals(ConstantUtil.INTESTERPAGER_XZ)) {
			PageName = ConstantUtil.SIGNS;
			initTitleBarWithImgBtn(getString(R.string.text_xzxc), null);
			pickerTitle.setText(R.string.text_xz);
			sxPopWindows = new WheelViewSXPopWindows(mContext, 1);
			birthday.setText(sxPopWindows.getCurXZ());
		}
	}

	/**
	 * Builds the info payload. Request code 1 asks from offset 0, and request code 2 starts at the
	 * number of rows already held, so with 20 cars shown the next request is offset 20, len 20.
	 * Any other code sends no offset.
	 */
	private String getRequestData(int requestcode) {
		JSONObject obj = new JSONObject();
		try {
			if (TAG.equals(ConstantUtil.INTESTERPAGER_BZ)) {
				obj.put("code", 1302);
				obj.put("birthday", datePopWindows.formatDateString() + " "
						+ datePopWindows.formatTimeString());
			} else if (TAG.equals(ConstantUtil.INTESTERPAGER_SX)) {
				obj.put("code", 1303);
				// The value sent is the label's text, so the label must already show the current
				// pick before any request is built.
				obj.put("sx", birthday.getText().toString());
			} else if (TAG.equals(ConstantUtil.INTESTERPAGER_XZ)) {
				obj.put("code", 1304);
				obj.put("constellation", birthday.getText().toString());
			}
			if (requestcode == 1) {
				obj.put("offset", 0);
			} else if (requestcode == 2) {
				obj.put("offset", adaptor.getCount());
			}

			obj.put("len", NUMBER_LOAD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void initData() {
		// Always requests the first page; a successful reply replaces the whole list in setData.
		// Paging starts again for the new choice, with the one footer that hideListFooter removed.
		showNetProgress(views);
		allLoad = false;
		listview.removeFooterView(tailView);
		listview.addFooterView(tailView);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData(1));
		requestPostAsyncRequest(1, null, "http://app.example/v1.1/",
				params);
	}

	private void refreshData() {
		// A page asked for again before its reply drops the first request, so the page comes once.
		cancelSingle(2);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData(2));
		requestPostAsyncRequest(2, null, "http://app.example/v1.1/",
				params);
	}

	private void onAction() {
		// The retry control inside the loading view restarts from page one after an error.
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initData();
					}
				});
		radioGroup1.setOnCheckedChangeListener(changeListener);

		viewmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built once on the first tap and refilled from the latest interestBean every time
				// it opens.
				if (desDialog == null) {
					desDialog = new descroptionDialog(mContext);
				}
				desDialog.setDescroptionData(interestBean);
				desDialog.show();
			}
		});

		bzLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TAG.equals(ConstantUtil.INTESTERPAGER_BZ)) {
					if (datePopWindows.isShowing()) {
						datePopWindows.dismiss();
					} else {
						datePopWindows.showAtLocation(container,
								Gravity.BOTTOM, 0, 0);
					}
				} else if (TAG.equals(ConstantUtil.INTESTERPAGER_SX) || TAG.equals(ConstantUtil.INTESTERPAGER_XZ)) {
					if (sxPopWindows.isShowing()) {
						sxPopWindows.dismiss();
					} else {
						sxPopWindows.showAtLocation(container, Gravity.BOTTOM,
								0, 0);
					}
				}
			}
		});

		// Any dismissal of the picker, whether or not the choice changed, rewrites the label and
		// restarts paging from page one.
		if (datePopWindows != null) {
			datePopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					birthday.setText(datePopWindows.formatDate() + " / "
							+ datePopWindows.formatTime());
					initData();
				}
			});
		}

		// The label is set before initData because for SX and XZ getRequestData sends the label's
		// text as the chosen value.
		if (sxPopWindows != null) {
			sxPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (TAG.equals(ConstantUtil.INTESTERPAGER_SX)) {
						birthday.setText(sxPopWindows.getCurSX());
					} else if (TAG.equals(ConstantUtil.INTESTERPAGER_XZ)) {
						birthday.setText(sxPopWindows.getCurXZ());
					}
					initData();
				}
			});
		}
		// Footer tap asks for the next page directly; after a failed page, resetListFooter shows
		// the footer's click-to-load state, which makes this tap the retry path.
		tailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setListFooterLoading();
				refreshData();
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (mLastItemVisible) {
						// Once allLoad is set, reaching the end only shows a toast and sends no
						// request.
						if (!allLoad) {
							setListFooterLoading();
							refreshData();
						} else {
							ToastUtil.showToastShort(getResources().getString(
									R.string.last_item_show));
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer row. With 20 cars plus the footer, a first
				// visible position of 12 and 8 visible rows gives 20 >= 20, so the end counts as
				// reached. The minus one lets this fire when the last car is showing even if the
				// footer is not yet fully in view.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});
	}

	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// radio0 maps to 1 and radio1 to 0; initUI starts gender at 1.
			if (checkedId == R.id.radio0)
				gender = 1;
			else if (checkedId == R.id.radio1)
				gender = 0;
		}
	};

	/**
	 * Fills the header texts and replaces the adapter's list with the page-one list, dropping any
	 * rows from earlier paging.
	 */
	private void setData() {
		descrptiontitle.setText(interestBean.getTag());
		feature.setText(interestBean.getFeature());
		descroption.setText(interestBean.getDescription());
		adaptor.setCarbeans(interestBean.getList());
		adaptor.notifyDataSetChanged();

	}

	/**
	 * Appends a later page after the rows already held; the offset that getRequestData sends for
	 * the next page grows with this count.
	 */
	private void setrefrshData(InterestBean bean) {
		adaptor.addCarbeans(bean.getList());
		adaptor.notifyDataSetChanged();
	}

	/**
	 * Removing the footer also ends footer taps; initData adds it back when paging restarts.
	 */
	private void hideListFooter() {
		tailView.setVisibility(View.GONE);
		listview.removeFooterView(tailView);
	}

	/**
	 * Shows the loding view and hides clicktoload while a page request is pending.
	 */
	private void setListFooterLoading() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.GONE);
	}

	/**
	 * Used after a failed page so the footer offers clicktoload for a retry.
	 */
	private void resetListFooter() {
		tailView.setVisibility(View.VISIBLE);
		tailView.findViewById(R.id.loding).setVisibility(View.GONE);
		tailView.findViewById(R.id.clicktoload).setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the car rows. setCarbeans keeps the given list itself, and addCarbeans appends to
	 * whatever list is currently held; the constructor ignores its context.
	 */
	public class MyAdaptor extends BaseAdapter {
		private List<InterestCarBean> interestCarBeans = new ArrayList<InterestCarBean>();

		public MyAdaptor(Context context) {
		}

		public void setCarbeans(List<InterestCarBean> carBeans) {
			this.interestCarBeans = carBeans;
		}

		public void addCarbeans(List<InterestCarBean> carBeans) {
			this.interestCarBeans.addAll(carBeans);
		}

		@Override
		public int getCount() {
			return interestCarBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return interestCarBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one car row, reusing a recycled view's ViewHolder. Every bind resets the detail
		 * panel to collapsed, so a row that was expanded folds back when it scrolls out and
		 * returns.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			InterestCarBean car = interestCarBeans.get(position);
			ViewHolder viewHolder;
			// 第一次加载时convertView为null
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brandinterestbz_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.descrptiontitle);

				viewHolder.tip1 = (TextView) convertView
						.findViewById(R.id.descrptiontip1);
				viewHolder.tip2 = (TextView) convertView
						.findViewById(R.id.descrptiontip2);
				viewHolder.tip3 = (TextView) convertView
						.findViewById(R.id.descrptiontip3);
				viewHolder.reason = (TextView) convertView
						.findViewById(R.id.reason);
				viewHolder.viewmoreTextView = (TextView) convertView
						.findViewById(R.id.viewmore);
				viewHolder.tiplayout = (LinearLayout) convertView
						.findViewById(R.id.tiplayout);
				viewHolder.desLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.descrptionlayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(car.getName());
			viewHolder.reason.setText(car.getReason());
			viewHolder.desLinearLayout.setVisibility(View.GONE);
			viewHolder.viewmoreTextView.setText(R.string.text_zk);
			if (car.getTag() != null) {
				viewHolder.tiplayout.setVisibility(View.VISIBLE);
				// 复用的行可能还显示着上一行的标签
				viewHolder.tip1.setVisibility(View.GONE);
				viewHolder.tip2.setVisibility(View.GONE);
				viewHolder.tip3.setVisibility(View.GONE);
				// At most three comma-separated tags are shown: "a,b,c,d" shows a, b and c, and a
				// tag with no comma fills tip1 only.
				String[] tipsStrings = car.getTag().split(",");
				for (int i = 0; i < tipsStrings.length; i++) {
					if (i == 0) {
						viewHolder.tip1.setText(tipsStrings[0]);
						viewHolder.tip1.setVisibility(View.VISIBLE);
					}
					if (i == 1) {
						viewHolder.tip2.setText(tipsStrings[1]);
						viewHolder.tip2.setVisibility(View.VISIBLE);
					}
					if (i == 2) {
						viewHolder.tip3.setText(tipsStrings[2]);
						viewHolder.tip3.setVisibility(View.VISIBLE);
					}
				}
			} else {
				viewHolder.tiplayout.setVisibility(View.GONE);
			}

			// The car is stored on the detail layout, so the row click below reads the item bound
			// to this row now rather than one from an earlier bind of the recycled view.
			viewHolder.desLinearLayout.setTag(car);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout layout = (LinearLayout) v
							.findViewById(R.id.descrptionlayout);
					InterestCarBean carBean = (InterestCarBean) layout.getTag();
					if (carBean != null) {
						Intent intent = new Intent(mContext, FragmentModelActivity.class);
						BrandModel brandModel = new BrandModel();
						brandModel.setId(carBean.getId());
						brandModel.setName(carBean.getName());
						intent.putExtra(ConstantUtil.INTENT_INFO1, brandModel);
						startActivity(intent);

					}
				}
			});

			// Same holder as viewHolder, taken into a final local so the listener below can
			// capture it.
			final ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.viewmoreTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the detail panel and swaps the button text between text_zk and
					// text_sq to match.
					if (holder.desLinearLayout.getVisibility() == View.VISIBLE) {
						holder.desLinearLayout.setVisibility(View.GONE);
						holder.viewmoreTextView.setText(R.string.text_zk);
					} else {
						holder.viewmoreTextView.setText(R.string.text_sq);
						holder.desLinearLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			return convertView;

		}

		private class ViewHolder {
			TextView title;
			TextView tip1;
			TextView tip2;
			TextView tip3;
			TextView reason;
			TextView viewmoreTextView;
			LinearLayout desLinearLayout;
			LinearLayout tiplayout;
		}
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Request code 1 is a page-one load that replaces the list; what == 1 marks a successful
		// reply.
		if (1 == message.requestCode) {
			if (message.what == 1) {
				try {
					interestBean = new InterestBean(message.result);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
				}
				// On success the error background is hidden. A reply shorter than NUMBER_LOAD, for
				// example numFound 12, means there is no further page, so allLoad is set and the
				// footer is removed.
				if (interestBean != null) {
					setData();
					hideNetErrorBg(views);
					if(interestBean.getNumFound()<NUMBER_LOAD){
						allLoad = true;
						hideListFooter();
					}
				} else {
					// Passes true when the reply could not be turned into a bean, and false below
					// when the request itself failed.
					showNetErrorBg(views, true);
				}
			} else {
				showNetErrorBg(views, false);
				ToastUtil.showToastShort(message.error);
				
			}
		} else if (2 == message.requestCode) {// 加载更多
			InterestBean bean = null;
			if (message.what == 1) {
				
				try {
					bean = new InterestBean(message.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (bean != null) {
					setrefrshData(bean);
					if(bean.getNumFound()<NUMBER_LOAD){
						allLoad = true;
						hideListFooter();
					}
				}
			} else {
				// A failed later page leaves the loaded rows in place and switches the footer to
				// its click-to-load state for a retry.
				resetListFooter();
			}

		}
	}

	/**
	 * Pop-up that shows the full feature and description texts; it closes from the quite image or
	 * from a touch outside.
	 */
	public class descroptionDialog extends Dialog {

		private LayoutInflater inflater;
		private View view;
		private ImageView quite;
		private TextView feature;
		private TextView descroption;

		public descroptionDialog(Context context) {
			super(context, R.style.common_dialog_interest);

			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.dialog_interest_descroption, null);
			initUI();
			initAction();

		}

		private void initUI() {
			quite = (ImageView) view.findViewById(R.id.quite);
			feature = (TextView) view.findViewById(R.id.feature);
			descroption = (TextView) view.findViewById(R.id.descroption);
		}

		private void initAction() {
			quite.setOnClickListener(listener);

		}

		public void setDescroptionData(InterestBean interestBean) {
			feature.setText(interestBean.getFeature());
			descroption.setText(interestBean.getDescription());
		}

		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.quite:
					descroptionDialog.this.dismiss();
					break;
				default:
					break;
				}

			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = view.getWidth();
			p.height = view.getHeight();
			setContentView(view, p);
			setCanceledOnTouchOutside(true);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the opening transition when the screen is left.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

}
