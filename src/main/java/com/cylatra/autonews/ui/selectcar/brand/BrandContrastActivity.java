/*
 * Shows the cars saved in CarDao as a list from which the user picks two for side-by-side
 * comparison. Picking is done in DefaultAdapter, which keeps the pick in the activity-level slots
 * mCompareCar1 and mCompareCar2. The bottom button sends both picks to
 * BrandConstractDetailActivity. The title-bar button swaps the list to EditAdapter, where tapping
 * a row deletes that car, and the bottom block then deletes all cars after a confirmation dialog.
 * A car chosen on BrandModelsConstractActivity comes back through onNewIntent and is placed into
 * slot 1 or 2 on the next reload. Every reload reads CarDao again and rebinds the adapter for the
 * current mode.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.CarDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.gitonway.lee.niftymodaldialogeffects.lib.EffectsUtils;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description未改装的对比页
 */
public class BrandContrastActivity extends BaseNetWorkActivity implements
		OnClickListener {
	private ListView mListView;
	private LinearLayout mDeLayout;// 删除数据block
	private LinearLayout mBottomLayout;
	private Button mCompareButton;// 底部对比按钮
	private Car mCompareCar1;// 用于对比的车款车型1数据
	private Car mCompareCar2;// 用于对比车款车型2数据
	private TextView mBtnConfirm, mBtnCancel;// 删除数据对话框确定按钮
	private LinearLayout mAddLayout;// 增加数据block
	private Dialog mDialog;// 删除数据 对话框
	private Effectstype type;
	private ArrayList<Car> cars;
	/**
	 * Holds only the list view; it is passed to hideNetErrorBg so the list shows again once there
	 * are rows.
	 */
	private List<View> views;
	private RelativeLayout defaultlayout;// 当输为空时显示的默认图片

	private EditAdapter mEditAdapter;// 编辑状态下的Adapter
	private DefaultAdapter mDefaultAdapter;// 正常显示状态下的Adapter

	/**
	 * After each refreshEditStatus call this holds the mode that the next title-button tap will
	 * enter, not the mode now shown: true while the normal list is visible, false while editing.
	 */
	private boolean mIsEditStatus = false;// 默认界面为非编辑状态
	private Intent mIntent;
	/**
	 * Car handed back through onNewIntent, waiting for DefaultAdapter.setModels to put it into the
	 * slot named by intentcarposition (1 or 2). With any other position it is not cleared there
	 * and getView keeps drawing it as selected.
	 */
	private Car intenCar;
	private int intentcarposition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry animation; onBackPressed plays the matching pair in reverse.
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.brandmodelconstract);
		PageName=ConstantUtil.Focus;
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database on every resume, so additions and deletions made elsewhere
		// show up. refreshEditStatus(false) then returns to the normal list and arms the flag so
		// the next tap enters edit mode.
		initData(true);
		mIsEditStatus = false;
		refreshEditStatus(mIsEditStatus);
	}

	/**
	 * @description 初始化UI各个控件
	 */
	private void initUI() {
		initTitleBarWithImgBtn(getString(R.string.news_behind_wgzdc),
				R.drawable.btn_contrast_edit);
		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initData(true);
			}
		});
		defaultlayout = (RelativeLayout) findViewById(R.id.defaultlayout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
		
		mBottomLayout.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.listview);
		mDefaultAdapter = new DefaultAdapter(mContext);
		mEditAdapter = new EditAdapter(mContext);

		// Starts with the normal adapter; getDBData and refeshEditData later swap adapters to
		// match the mode.
		mListView.setAdapter(mDefaultAdapter);

		mAddLayout = (LinearLayout) findViewById(R.id.add_layout);
		mAddLayout.setOnClickListener(this);

		mDeLayout = (LinearLayout) findViewById(R.id.del_layout);
		mDeLayout.setOnClickListener(this);

		mCompareButton = (Button) findViewById(R.id.btn_constract);
		mCompareButton.setOnClickListener(this);
		bar_right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the flag as it stands; refreshEditStatus flips it, so repeated taps
				// alternate between the two modes.
				refreshEditStatus(mIsEditStatus);
			}
		});

		// Created once and reused by delCarsDialog, which recreates it only if it is null.
		mDialog = new AlertDialog.Builder(mContext).create();
		views = new ArrayList<View>();
		views.add(mListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_constract:// 车款对比
			if (cars != null && cars.size() > 0) {
				// A non-empty list is not enough: both slots must hold a car, otherwise a toast is
				// shown instead.
				if (mCompareCar1 != null && mCompareCar2 != null) {
					mIntent = new Intent(mContext,
							BrandConstractDetailActivity.class);
					mIntent.putExtra(ConstantUtil.INTENT_INFO1, mCompareCar1);
					mIntent.putExtra(ConstantUtil.INTENT_INFO2, mCompareCar2);
					startActivity(mIntent);
				}else{
					ToastUtil.showToastLong(getString(R.string.text_db_null));
				}
			} else {
				ToastUtil.showToastLong(getString(R.string.text_cxwk_null));
			}

			break;
		case R.id.add_layout:// 添加车辆
			startActivity(new Intent(mContext, BrandModelsConstractActivity.class));
			// Clears the selection before leaving, so that on return the slots are refilled either
			// from the car passed back to onNewIntent or from the first rows.
			mCompareCar1 = null;
			mCompareCar2 = null;
			intenCar=null;
			break;
		case R.id.del_layout:// 删除车辆
			if (cars != null && cars.size() > 0) {
				delCarsDialog();
			}else {
				ToastUtil.showToastLong(getString(R.string.text_cxwk_null));
			}
			mBottomLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}

	/**
	 * @description 删除所有收藏车款时候的对话框
	 */
	@SuppressLint("InflateParams")
	private void delCarsDialog() {
		if (mDialog == null)
			mDialog = new AlertDialog.Builder(mContext).create();
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_alert_tips, null);
		mDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				type = Effectstype.Shake;
				// The shake effect runs when the dialog appears, using the inflated layout that
				// becomes the window content below.
				EffectsUtils.start(layout, type, 300);
			}
		});
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		// The content view is set after show(), because an AlertDialog installs its own layout
		// when it is first shown and would otherwise replace this one.
		mDialog.getWindow().setContentView(layout);
		TextView content = (TextView) layout.findViewById(R.id.tv_content);
		content.setText(getString(R.string.text_qdscm));
		mBtnConfirm = (TextView) layout.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Deletes every saved car, then reloads the now empty edit list before
						// leaving edit mode.
						CarDao.getInstance().deleteAll();
						refeshEditData();
						mCompareCar1 = null;
						mCompareCar2 = null;
						intenCar=null;
						// Setting the flag to false and passing it makes refreshEditStatus return
						// to the normal list, which shows the empty-state layout because the table
						// was just cleared.
						mIsEditStatus = false;
						refreshEditStatus(mIsEditStatus);
						mDialog.dismiss();
					}
				});
			}
		});
		mBtnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * @description 刷新编辑状态 编辑状态在姜茶对比页和未改装车款对比页之间相互转换
	 * @param isEditStatus
	 */
	private void refreshEditStatus(boolean isEditStatus) {
		if (isEditStatus) {
			// Edit branch: loads the delete adapter, swaps the add block for the delete-all block
			// and hides the compare button.
			refeshEditData();
			mAddLayout.setVisibility(View.GONE);
			mDeLayout.setVisibility(View.VISIBLE);

			mCompareButton.setVisibility(View.INVISIBLE);
			// Flag now says the next tap goes back to the normal list.
			mIsEditStatus = false;
			bar_right_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_contrast_complete, 0, 0);
		} else {
			// Normal branch: isfirst true lets setModels fill any empty slot from the first two
			// rows.
			getDBData(true);
			mAddLayout.setVisibility(View.VISIBLE);
			mDeLayout.setVisibility(View.GONE);
			mIsEditStatus = true;
			bar_right_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_contrast_edit, 0, 0);
		}
	}

	/**
	 * @description 初始化数据
	 * @param isfirst
	 */
	private void initData(boolean isfirst) {
		getDBData(isfirst);
	}

	/**
	 * @description 从数据库中获取收藏的车款数据
	 */
	@SuppressWarnings("unchecked")
	private void getDBData(boolean isfirst) {
		// getAll is cast to ArrayList because DefaultAdapter.setModels takes that type.
		cars = (ArrayList<Car>) CarDao.getInstance().getAll();
		mListView.setAdapter(mDefaultAdapter);
		// Must run before the compare-button check below, since setModels may fill or replace the
		// slots.
		mDefaultAdapter.setModels(cars,isfirst);
		mDefaultAdapter.notifyDataSetChanged();
		if (mDefaultAdapter.getCount() > 0) {
			hideNetErrorBg(views);
			defaultlayout.setVisibility(View.GONE);
		} else {
			showNetErrorBg(false);
		}
		// The button is visible only with two picks; with one row, slot 2 stays null and the
		// button stays hidden.
		if (mCompareCar1 != null && mCompareCar2 != null) {
			mCompareButton.setVisibility(View.VISIBLE);
		} else {
			mCompareButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @description 刷新编辑数据的adatper
	 */
	private void refeshEditData() {
		cars = (ArrayList<Car>) CarDao.getInstance().getAll();
		mListView.setAdapter(mEditAdapter);
		mEditAdapter.setModels(cars);
		mEditAdapter.notifyDataSetChanged();
		if (mEditAdapter.getCount() > 0) {
			hideNetErrorBg(views);
			defaultlayout.setVisibility(View.GONE);
		} else {
			showNetErrorBg(true);
		}
	}

	/**
	 * Joins the ids of the given cars with commas, for example ids 3, 7 and 9 give "3,7,9". The
	 * first id is added bare and each later id is preceded by a comma. An empty list gives an
	 * empty string.
	 */
	public static String getStringCarIdsFromCars(List<Car> cars) {
		String delString = "";
		int size = cars.size();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				delString += cars.get(i).getId();
			} else {
				if (size - i <= 0) {
					delString += cars.get(i).getId();
				} else {
					delString += ",";
					delString += cars.get(i).getId();
				}
			}
		}
		return delString;
	}

	/**
	 * @description 页面没有数据时候显示的界面和底部对比按钮不显示
	 * @param isEdit
	 *            是否为编辑状态
	 */
	private void showNetErrorBg(boolean isEdit) {
		// Empty state: hides the list and the compare button and shows the default layout. The
		// bottom block stays visible so a car can still be added.
		mListView.setVisibility(View.GONE);
		mCompareButton.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.VISIBLE);
		bar_right_btn.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		defaultlayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Responses with request code 2 are ignored. For any other code the car list is rebuilt
		// from scratch.
		if (message.requestCode != 2) {
			cars = new ArrayList<Car>();
			if (message.what == 0) {
				// what 0 falls back to the locally saved cars.
				getDBData(true);
			} else if (message.what == 1) {
				try {
					// Each element needs fctPrice, cover, id and name. getString throws on a
					// missing key, so parsing stops there and only the cars read so far are kept.
					JSONArray jsonArray = new JSONArray(message.result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Car car = new Car();
						car.setPrice(jsonObject.getString("fctPrice"));
						car.setCover(jsonObject.getString("cover"));
						car.setId(jsonObject.getString("id"));
						car.setName(jsonObject.getString("name"));
						// phone is optional and stays unset when absent.
						if (jsonObject.has("phone")) {
							car.setPhone(jsonObject.getString("phone"));
						}
						cars.add(car);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The runnable reads the cars field when it runs, not when it is
							// posted, so it saves whatever list the field holds at that moment.
							CarDao.getInstance().saveList(cars);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastLong(getString(R.string.error_data));
				}
				// Reached on success and after a parse error alike. In the error case the partly
				// filled list is shown.
				mDefaultAdapter.setModels(cars, true);
				mDefaultAdapter.notifyDataSetChanged();
				if (mDefaultAdapter.getCount() > 0) {
					hideNetErrorBg(views);
					defaultlayout.setVisibility(View.GONE);
				} else {
					showNetErrorBg(false);
				}
			} else {
				// Any other what value is treated as a failure: the empty state and the message's
				// error text are shown.
				showNetErrorBg(false);
				ToastUtil.showToastShort(message.error);
			}
		}
	}

	private class DefaultAdapter extends BaseAdapter {
		private ArrayList<Car> brandModels = new ArrayList<Car>();
		private LayoutInflater inflater;// 布局加载器
		/**
		 * Counted from the two slots each time the rows are set, and moved by one on each select or
		 * unselect. While it equals 2, unselected rows are drawn greyed out.
		 */
		private int statusParam = 2;// 记录用于对比车款的数量 当该参数为2时后续车款对比无效 只能选择两个

		public DefaultAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Sets the rows and decides which cars fill the two slots, then recounts statusParam from
		 * the slots. Recounting makes the grey-out rule in getView match the slots even after they
		 * were changed outside this adapter.
		 */
		public void setModels(ArrayList<Car> cars,boolean isfirst) {
			this.brandModels = cars;
			 // A car returned through onNewIntent wins. Position 1 puts it in slot 1 and position
			 // 2 in slot 2, the other slot is emptied, and the car is consumed.
			 if (intenCar!=null&&intentcarposition!=0) {
				if (intentcarposition == 1) {
					mCompareCar1=intenCar;
					mCompareCar2=null;
					intenCar=null;
				} else if (intentcarposition == 2) {
					mCompareCar1=null;
					mCompareCar2=intenCar;
					intenCar=null;
				}
			}else {
				// Otherwise each empty slot takes the row with the same index, but only on a first
				// load. For example, 3 rows with both slots empty give slots 1 and 2 the rows at
				// index 0 and 1.
				if (brandModels.size() >= 1 && mCompareCar1 == null&&isfirst) {
					mCompareCar1 = cars.get(0);
				}
				if (brandModels.size() >= 2 && mCompareCar2 == null&&isfirst) {
					mCompareCar2 = cars.get(1);
				}
			}
			// Number of filled slots: 0, 1 or 2.
			statusParam = (mCompareCar1 != null ? 1 : 0) + (mCompareCar2 != null ? 1 : 0);
		}

		@Override
		public int getCount() {
			return brandModels.size();
		}

		@Override
		public Object getItem(int position) {
			return brandModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Car car = brandModels.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brandconstract_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.privace = (TextView) convertView
						.findViewById(R.id.privace);
				viewHolder.checkBox = (ImageView) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GlobalApplication
					.getImageLoader()
					.displayImage(
							car.getCover() + "/"
									+ ConstantUtil.URL_IMG_BRAND_MODEL,
							viewHolder.icon,
							GlobalApplication.getLoaderOptionsImage());
			viewHolder.name.setText(car.getName());
			viewHolder.privace.setText(car.getPrice()
					+ getString(R.string.text_wan));
			// A row is shown as selected when its car is in either slot or is the still unplaced
			// returned car. Matching uses Car.equals.
			if (car.equals(mCompareCar1)) {
				viewHolder.checkBox
						.setImageResource(R.drawable.btn_contrast_checkbox_selected);
				setItemParam(viewHolder, 1);
			} else if (car.equals(mCompareCar2)) {
				viewHolder.checkBox
						.setImageResource(R.drawable.btn_contrast_checkbox_selected);
				setItemParam(viewHolder, 1);
			}else if (car.equals(intenCar)) {
				viewHolder.checkBox
				.setImageResource(R.drawable.btn_contrast_checkbox_selected);
				setItemParam(viewHolder, 1);
			}else{
				viewHolder.checkBox
						.setImageResource(R.drawable.btn_contrast_checkbox_default);
				// With both slots taken, every other row is greyed out, since a third pick is
				// refused.
				if (statusParam == 2) {
					setItemParam(viewHolder, -1);
				} else {
					setItemParam(viewHolder, 0);
				}
			}
			// The car is stored on the checkbox at each bind, so the click handler reads the car
			// this recycled row currently shows.
			viewHolder.checkBox.setTag(car);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView checkBox = (ImageView) v.findViewById(R.id.checkbox);
					Car car = (Car) checkBox.getTag();
					// Tapping a selected car frees its slot. Otherwise the car goes into the first
					// empty slot, slot 1 before slot 2.
					if (car.equals(mCompareCar1)) {
						mCompareCar1 = null;
						statusParam--;
					} else {
						if (car.equals(mCompareCar2)) {
							mCompareCar2 = null;
							statusParam--;
						} else {
							if (mCompareCar1 == null) {
								mCompareCar1 = car;
								statusParam++;
							} else if (mCompareCar2 == null) {
								mCompareCar2 = car;
								statusParam++;
							} else {
								// If both slots hold the same car, slot 2 is given to the tapped
								// car. If both hold different cars, a toast says only two can be
								// compared.
								if (mCompareCar1.equals(mCompareCar2)) {
									mCompareCar2 = car;
									statusParam++;
								} else if (mCompareCar1 != null
										&& mCompareCar2 != null) {
									if (car.equals(mCompareCar1)
											|| car.equals(mCompareCar2)) {

									} else {
										ToastUtil.showToastShort(getString(R.string.text_constract_adddes));
									}
								}

							}
						}
					}
					// Same rule as getDBData: the compare button is shown only when both slots are
					// filled.
					if (mCompareCar1 != null && mCompareCar2 != null) {
						mCompareButton.setVisibility(View.VISIBLE);
					} else {
						mCompareButton.setVisibility(View.INVISIBLE);
					}
					// Redraws every row, not only the tapped one, because a change in statusParam
					// changes the greyed-out look of all unselected rows.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView icon, checkBox;
			TextView name, privace;
		}

		/**
		 * Sets the name and price colours for a row state: 1 is selected, 0 is selectable and -1
		 * is greyed out.
		 */
		private void setItemParam(ViewHolder viewHolder, int status) {
			String nameColorString = "";
			String privaceColorString = "";
			if (status == 0) {
				nameColorString = "#444444";
				privaceColorString = "#ff8a6a";
			} else if (status == 1) {
				nameColorString = "#000000";
				privaceColorString = "#ff8a6a";
			} else if (status == -1) {
				nameColorString = "#cacaca";
				privaceColorString = "#cacaca";
			}
			viewHolder.name.setTextColor(Color.parseColor(nameColorString));
			viewHolder.privace
					.setTextColor(Color.parseColor(privaceColorString));
		}

	}

	/**
	 * Delete-mode adapter: each row shows a delete mark, and a tap removes that car from CarDao at
	 * once, without a confirmation step.
	 */
	public class EditAdapter extends BaseAdapter {
		private List<Car> brandModels = new ArrayList<Car>();
		private LayoutInflater inflater;// 布局加载器

		public EditAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setModels(List<Car> cars) {
			this.brandModels = cars;
		}

		@Override
		public int getCount() {
			return brandModels.size();
		}

		@Override
		public Object getItem(int position) {
			return brandModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Car car = brandModels.get(position);
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.brandconstract_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.privace = (TextView) convertView
						.findViewById(R.id.privace);
				viewHolder.checkBox = (ImageView) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GlobalApplication
					.getImageLoader()
					.displayImage(
							car.getCover() + "/"
									+ ConstantUtil.URL_IMG_BRAND_MODEL,
							viewHolder.icon,
							GlobalApplication.getLoaderOptionsImage());
			viewHolder.name.setText(car.getName());
			viewHolder.privace.setText(car.getPrice()
					+ getString(R.string.text_wan));
			viewHolder.checkBox
					.setImageResource(R.drawable.btn_contrast_checkbox_delete);
			// The car is stored on the name view so the click handler, which gets the holder from
			// the row's tag, deletes the car now bound to the row.
			viewHolder.name.setTag(car);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					Car car = (Car) holder.name.getTag();
					CarDao.getInstance().deleteByCarId(car.getId());
					// Both slots and the returned car are cleared, since any of them may be the
					// car just deleted.
					mCompareCar1 = null;
					mCompareCar2 = null;
					intenCar=null;
					// Reloads from the database, so the deleted row disappears, and shows the
					// empty state if none are left.
					refeshEditData();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView icon, checkBox;
			TextView name, privace;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle=intent.getExtras();
		// A returned car is recognised by a Serializable under INTENT_INFO1. INTENT_FROM says
		// which slot it should take. Either way both slots are emptied so setModels can refill
		// them.
		if (bundle!=null&&bundle.getSerializable(ConstantUtil.INTENT_INFO1)!=null) {
			intentcarposition=bundle.getInt(ConstantUtil.INTENT_FROM);
			intenCar=(Car) bundle.getSerializable(ConstantUtil.INTENT_INFO1);
			mCompareCar1 = null;
			mCompareCar2 = null;
		}else {
			intenCar=null;
			mCompareCar1 = null;
			mCompareCar2 = null;
		}
		// The activity's onResume runs after this and calls initData(true) again. With the
		// returned car already placed, that pass can fill the other empty slot from the first two
		// rows.
		initData(true);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Exit animation, the reverse of the pair used in onCreate.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
