/*
 * Shows the detail page for one car series and lets the user add or remove its cars from a local
 * comparison list. onCreateView finds the widgets, attaches listeners, then either posts a request
 * for the series id or restores the parsed result from the saved Bundle. networkCallBack parses
 * the JSON reply, or a cached copy, into brandModDetail, categoryList and carStrings, caches the
 * raw text, and calls setData. setData fills the header and score widgets and calls
 * createBrandItem, which builds one row per car whose compare button writes to CarDao.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.db.CarDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.domain.Category;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.base.BaseFragmentActivity;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.NumberProgressBar;
import com.cylatra.autonews.view.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the series to show as a BrandModel under ConstantUtil.INTENT_INFO1 in its arguments.
 */
public class BrandModelDetialFragment extends BaseNetWorkFragment{

	public static final String TAG = "BrandModelDetialActivity";
	/**
	 * Null until a response parses or state is restored; set to null again when parsing fails.
	 */
	private BrandModDetail brandModDetail;
    private ArrayList<Category> categoryList;
	private BrandModel brandModel;
	/**
	 * Car names in the same order as brandModDetail's car list; passed to the car detail screen.
	 */
	private ArrayList<String> carStrings;
	private ImageView pager,wypImageView,zjpfImageView;
	private RelativeLayout containerLayout;
	private TextView totalTextView,wyTextView,zjTextView,name,type,count,dispatchment,privace;
	private Button pc;
	private NumberProgressBar wypfProgressBar,zjpfProgressBar;
	/**
	 * Content views that showNetProgress, hideNetErrorBg and showNetErrorBg toggle; initUI adds
	 * only containerLayout.
	 */
	private List<View> views;
	private LinearLayout progerssLayout,itemLayout;
	/**
	 * Holds the car of the most recently clicked compare button until the posted Runnable reads
	 * it.
	 */
	private Car addCar = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.brandmodels_detail, container, false);
		PageName = ConstantUtil.SERIES_REVIEW;
		// initUI must run before onAction, because the listeners are attached to the views that
		// initUI looks up.
		initUI();
		onAction();
		// A fresh start posts a network request; a recreated fragment reuses the parsed data
		// instead of fetching again.
		if (savedInstanceState == null) {
			initData();
		} else {
			restoreState(savedInstanceState);
		}
		return view;
	}
	
	private void initUI(){
		views = new ArrayList<View>();
		// Read first because getJsonObject needs its id to build every request.
		brandModel = (BrandModel)getArguments().getSerializable(ConstantUtil.INTENT_INFO1);
		containerLayout = (RelativeLayout) view.findViewById(R.id.container);
		itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
		loadingView = (LoadingLayout) view.findViewById(R.id.loadingview);
		itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
		progerssLayout = (LinearLayout) view.findViewById(R.id.progresslayout);
		name = (TextView) view.findViewById(R.id.name);
		count = (TextView) view.findViewById(R.id.count);
		privace =  (TextView) view.findViewById(R.id.privace);
		type =  (TextView) view.findViewById(R.id.cartype);
		totalTextView = (TextView) view.findViewById(R.id.totalcount);
		wyTextView = (TextView) view.findViewById(R.id.wycount);
		zjTextView =( TextView) view.findViewById(R.id.zjcount);
		dispatchment = (TextView) view.findViewById(R.id.displacement);
		pager = (ImageView) view.findViewById(R.id.pager);
		pc = (Button) view.findViewById(R.id.btn_pc);
		views.add(containerLayout);
		
		wypImageView = (ImageView) view.findViewById(R.id.wypdef);
		zjpfImageView = (ImageView) view.findViewById(R.id.zjpfdef);
		wypfProgressBar = (NumberProgressBar) view.findViewById(R.id.wypfprogressbar);
		zjpfProgressBar = (NumberProgressBar) view.findViewById(R.id.zjpffprogressbar);
		// Both score bars start at zero with their numeric labels hidden; setData later animates
		// them up to the score.
		wypfProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
		zjpfProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
		wypfProgressBar.setProgress(0);
        zjpfProgressBar.setProgress(0);
	}
	private void onAction() {
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry control on the loading view simply repeats the original
						// request.
						initData();
					}
				});
		pc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BrandModelEvaluationActivity.class);
				intent.putExtra(ConstantUtil.INTENT_INFO1,brandModel);
				startActivity(intent);
			}
		});
		progerssLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((FragmentModelActivity)getActivity()).pagerToPince();
				
			}
		});

		pager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picture list opens only when picCount parses as an integer other than zero,
				// so "0" leaves the click with no effect.
				if (Integer.parseInt(brandModDetail.getPicCount()) != 0) {
					Intent intent = new Intent(getActivity(),BrandModelPicListActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1, brandModDetail);
					intent.putExtra(ConstantUtil.INTENT_FROM, TAG);
					intent.putExtra(ConstantUtil.INTENT_INFO2, categoryList);
					startActivity(intent);
				}
			
				
			}
		});
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Rebuilds the car rows so each compare button matches CarDao again. Another screen may
		// have changed the list while this one was hidden. Clearing itemLayout first keeps
		// createBrandItem from skipping on its same-count check.
		if(brandModDetail!=null){
			if(brandModDetail.getCarList().size()>0){
				itemLayout.removeAllViewsInLayout();
				createBrandItem(brandModDetail.getCarList());
			}
		}
		
	}
	private String getRequestData() {
		// Used only as the cache key for BrandBeanDao, not as a request address. It embeds the
		// same JSON as the posted request, so each series id gets its own cache entry.
		return "http://api.carsite.example/v1.1/?info=" + getJsonObject().toString();
	}

	private JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", 1313);
			// If put throws, the exception is only printed and the object is returned without the
			// failed field.
			jsonObject.put("id",brandModel.getId());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	private void initData() {

		showNetProgress(views);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("info", getJsonObject().toString());
		// Request code 1 is the series-detail load; networkCallBack ignores codes 2 and 3.
		requestPostAsyncRequest(1, "http://api.carsite.example/v1.1/", hashMap);
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveBundle) {
		// All three values must be Serializable; restoreState reads them back under the same keys.
		saveBundle.putSerializable("brandModDetail", brandModDetail);
		saveBundle.putSerializable("categoryList", categoryList);
		saveBundle.putSerializable("carStrings", carStrings);
		super.onSaveInstanceState(saveBundle);
	}

	private void restoreState(Bundle savedInstanceState) {
		brandModDetail = (BrandModDetail) savedInstanceState.getSerializable("brandModDetail");
		 categoryList = (ArrayList<Category>) savedInstanceState.getSerializable("categoryList");
		carStrings = (ArrayList<String>) savedInstanceState.getSerializable("carStrings");
		// Restored data counts as valid only with a non-empty id; otherwise the error background
		// is shown and the retry control can reload.
		if (brandModDetail != null && StringUtil.isNotEmpty(brandModDetail.getId())) {
			showNetProgress(views);
			// true skips the score-bar animations when restoring.
			setData(true);
			hideNetErrorBg(views);
		} else {
			showNetErrorBg(views);
		}
	}
	private void addCareCars(Car car) {
		// Refuses to add once CarDao already holds ConstantUtil.DUIBICARS_COUNT cars, and shows a
		// toast instead.
		if (CarDao.getInstance().getAll().size() >= ConstantUtil.DUIBICARS_COUNT) {
			ToastUtil.showToastLong(getActivity().getString(R.string.text_zdjgck));
		} else {

			// A user with a token also has the change posted under request code 2, whose reply
			// networkCallBack discards. The local save below runs even if building the JSON fails.
			if (CacheUtil.getUser() != null && CacheUtil.getUser().getToken() != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", 2021);
					jsonObject.put("id", car.getId());
					jsonObject.put("token", CacheUtil.getUser().getToken());
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("info", jsonObject.toString());
					requestPostAsyncRequest(2, "http://api.carsite.example/v1.1/", hashMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CarDao.getInstance().save(car);
			} else {
				CarDao.getInstance().save(car);
			}
		}
	}
	private void deleteCareCars(Car car) {
		// No limit check on removal; a logged-in user's change is posted under request code 2, and
		// the local row is deleted either way.
		if (CacheUtil.getUser() != null && CacheUtil.getUser().getToken() != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 2022);
				jsonObject.put("id", car.getId());
				jsonObject.put("token", CacheUtil.getUser().getToken());
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("info", jsonObject.toString());
				requestPostAsyncRequest(2, "http://api.carsite.example/v1.1/", hashMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CarDao.getInstance().deleteByCarId(car.getId());
		}else{
			CarDao.getInstance().deleteByCarId(car.getId());
		}
	}
	@SuppressLint("UseValueOf")
	private void setData(boolean isonsave) {
		// The large image address is the series cover plus "/" and a fixed size suffix.
		GlobalApplication.getImageLoader().displayImage(brandModDetail.getCover() + "/" + ConstantUtil.URL_IMG_BRAND_MODEL_BIGIMG, pager, GlobalApplication.getLoaderOptionsCarImagePager());
		count.setText(brandModDetail.getPicCount()+getActivity().getString(R.string.text_z));
		name.setText(brandModDetail.getName());
		// Model and displacement are optional in the response; a blank value hides its TextView
		// instead of showing an empty label.
		if (StringUtil.isBlank(brandModDetail.getModel())) {
			type.setVisibility(View.GONE);
		} else {
			type.setText(brandModDetail.getModel());
			type.setVisibility(View.VISIBLE);
		}
		privace.setText("\uffe5" + brandModDetail.getFctPrice());
		if (StringUtil.isBlank(brandModDetail.getDisplacement())) {
			dispatchment.setVisibility(View.GONE);
		} else {
			dispatchment.setText(brandModDetail.getDisplacement());
			dispatchment.setVisibility(View.VISIBLE);
		}
		wyTextView.setText(brandModDetail.getNfScore()+getActivity().getString(R.string.text_fen));
		zjTextView.setText(brandModDetail.getExpertScore()+getActivity().getString(R.string.text_fen));
		
		// A user score of zero or less hides its bar, shows the placeholder image, and makes the
		// total the expert score alone.
		if ( Double.parseDouble(brandModDetail.getNfScore()) <= 0) {
			wypfProgressBar.setVisibility(View.GONE);
			wypImageView.setVisibility(View.VISIBLE);
			totalTextView.setText(brandModDetail.getExpertScore()+getActivity().getString(R.string.text_fen));
		} else{
			// Otherwise the total is the plain mean of the two scores; for example, expert "8.0"
			// and user "7.0" give 7.5.
			totalTextView.setText(((Double.parseDouble(brandModDetail.getExpertScore())+Double.parseDouble(brandModDetail.getNfScore()))/2)+getActivity().getString(R.string.text_fen));
			wypImageView.setVisibility(View.GONE);
			if (!isonsave) {
				// The bar works on a 0–100 scale. The score is truncated before scaling, so "7.6"
				// becomes 7 and then a progress of 70.
				wypfProgressBar.incrementProgressTo(new Double(brandModDetail.getNfScore()).intValue()*10);
			}
			
		}
		
		// The expert score uses the same rule: zero or less hides the bar and shows the
		// placeholder, otherwise the bar is made visible and animated.
		if (Double.parseDouble(brandModDetail.getExpertScore()) <= 0) {
			zjpfProgressBar.setVisibility(View.GONE);
			zjpfImageView.setVisibility(View.VISIBLE);
		} else {
			zjpfImageView.setVisibility(View.GONE);
			zjpfProgressBar.setVisibility(View.VISIBLE);
			if (!isonsave) {
				zjpfProgressBar.incrementProgressTo(new Double(brandModDetail.getExpertScore()).intValue()*10);
			}
		}
		
		createBrandItem(brandModDetail.getCarList());
	}
	
	
	
	@SuppressLint("InflateParams")
	private void createBrandItem(final List<Car> cars) {
		// An empty car list returns early and leaves any existing rows in place.
		if (cars.size()==0) {
		return;
			
		}
		// If itemLayout already has one child per car, the rows are assumed current and are not
		// rebuilt.
		if (itemLayout.getChildCount()==cars.size()) {
			return;
		}
		if (itemLayout != null) {
			itemLayout.removeAllViews();
		}
		for (final Car car : cars) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.brandmodeldetail_item, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView enginee = (TextView) view.findViewById(R.id.enginee);
			TextView price = (TextView) view.findViewById(R.id.privace);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
			RelativeLayout btn_duibi = (RelativeLayout) view.findViewById(R.id.lay_duibi);
			final TextView text_duibi = (TextView) view.findViewById(R.id.textview_duibi);
			final ImageView img_duibi = (ImageView) view.findViewById(R.id.img_duibi);
			LinearLayout btn_xunjia = (LinearLayout) view.findViewById(R.id.btn_xunjia);
			btn_xunjia.setVisibility(View.GONE);
			title.setText(car.getName());
			enginee.setText(car.getEngine());
			price.setText(car.getPrice()+getActivity().getString(R.string.text_wan));
			
			// Each clickable view carries its Car as a tag, so the listeners read the car from the
			// clicked view.
			layout.setTag(car);
			btn_duibi.setTag(car);
			btn_xunjia.setTag(car);
			layout.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Car car = (Car) v.getTag();
					Intent intent = new Intent(getActivity(), BrandCarFragmentActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1, car);

					intent.putExtra(ConstantUtil.INTENT_INFO2, brandModDetail);
					// Passes the car's position in the list, found by indexOf, along with the
					// whole series and the name list.
					intent.putExtra(ConstantUtil.INTENT_INFO3, cars.indexOf(car));

					intent.putExtra(ConstantUtil.INTENT_INFO4, carStrings);
					startActivity(intent);
				}
			});
			
			btn_duibi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addCar = (Car) v.getTag();
					// Work runs on mHandler after the click. It reads addCar rather than the loop
					// variable, so it always acts on the car of the last clicked button.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Toggles on whether CarDao already holds the car. The label and icon
							// change even when addCareCars refuses because the list is full.
							if (CarDao.getInstance().getByCarId(addCar.getId()) != null) {
								deleteCareCars(addCar);
								text_duibi.setText(getActivity().getString(R.string.text_jrdb));
								text_duibi.setTextColor(mContext.getResources().getColor(R.color.tabbar_yellow_text)); 
								img_duibi.setBackgroundResource(R.drawable.img_pk_little);
							} else {
								addCareCars(addCar);
								text_duibi.setText(getActivity().getString(R.string.text_qxdb));
								text_duibi.setTextColor(mContext.getResources().getColor(R.color.tabbar_gray_text));
								img_duibi.setBackgroundResource(R.drawable.img_pk_little_press);
							}			
							((BaseFragmentActivity)getActivity()).setDip(true);
						}
					});
				}
			});
			// Hidden above, but if shown it asks for confirmation and then starts ACTION_CALL to
			// the car's phone number.
			btn_xunjia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Car car = (Car) v.getTag();
					final AlertDialog dialog = new AlertDialog(mContext, null, String.format(getActivity().getString(R.string.dialog_question_dial),car.getPhone()));
					dialog.setRightButton(getActivity().getString(R.string.dialog_confirm), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + car.getPhone()));
							startActivity(intent);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			// The starting look of the compare button reflects whether the car is already in
			// CarDao.
			if (CarDao.getInstance().getByCarId(car.getId()) != null) {
				text_duibi.setText(getActivity().getString(R.string.text_qxdb));
				text_duibi.setTextColor(mContext.getResources().getColor(R.color.tabbar_gray_text));
				img_duibi.setBackgroundResource(R.drawable.img_pk_little_press);
			} else {
				text_duibi.setText(getActivity().getString(R.string.text_jrdb));
				text_duibi.setTextColor(mContext.getResources().getColor(R.color.tabbar_yellow_text));
				img_duibi.setBackgroundResource(R.drawable.img_pk_little);
			}
			itemLayout.addView(view);
		}
	}

	@Override
	protected void onPreExecute(int requestCode) {
		
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Replies to compare add/remove requests need no handling here.
		if (message.requestCode==2||message.requestCode==3) {
			return;
		}
		// Fresh containers every time, so a reload never appends to earlier results.
		brandModDetail = new BrandModDetail();
		categoryList = new ArrayList<Category>();
		carStrings = new ArrayList<String>();
		// what 0 means the network failed; a cached reply stored under the same request key is
		// then used as though it had succeeded.
		if (message.what == 0) {// 从缓存读取
			DataBean dataBean = BrandBeanDao.getInstance().getByUrl(getRequestData());
			if (dataBean != null) {
				message.result = dataBean.getJsonstr();
				message.what = 1;
			}
		} 
		if (message.what == 1) {
			try{
				JSONObject CarsetNetDataJsonObject = new JSONObject(message.result);
				// brand, cover, fctPrice, id, logo, name, picCount, carList and categoryList are
				// required; if any is missing, the catch block drops the whole result.
				JSONArray jsonArray = CarsetNetDataJsonObject.getJSONArray("carList");
				brandModDetail.setBrand(CarsetNetDataJsonObject.getString("brand"));
				brandModDetail.setCover(CarsetNetDataJsonObject.getString("cover"));
				brandModDetail.setFctPrice(CarsetNetDataJsonObject.getString("fctPrice"));
				brandModDetail.setId(CarsetNetDataJsonObject.getString("id"));
				brandModDetail.setLogo(CarsetNetDataJsonObject.getString("logo"));
				brandModDetail.setName(CarsetNetDataJsonObject.getString("name"));
				brandModDetail.setPicCount(CarsetNetDataJsonObject.getString("picCount"));
				if (CarsetNetDataJsonObject.has("displacement")) {
					brandModDetail.setDisplacement(CarsetNetDataJsonObject.getString("displacement"));
				}
				if (CarsetNetDataJsonObject.has("model")) {
					brandModDetail.setModel(CarsetNetDataJsonObject.getString("model"));
				}
				if (CarsetNetDataJsonObject.has("totalScore")) {
					brandModDetail.setTotalScore(CarsetNetDataJsonObject.getInt("totalScore"));
				}
				if (CarsetNetDataJsonObject.has("nfScore")) {
					brandModDetail.setNfScore(CarsetNetDataJsonObject.getString("nfScore"));
				}
				if (CarsetNetDataJsonObject.has("expertScore")) {
					brandModDetail.setExpertScore(CarsetNetDataJsonObject.getString("expertScore"));
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject carJSObject = jsonArray.getJSONObject(i);
					Car car = new Car();
					car.setId(carJSObject.getString("id"));
					car.setName(carJSObject.getString("name"));
					// Added in step with each car so the name list matches the car list index for
					// index.
					carStrings.add(carJSObject.getString("name"));
					if (carJSObject.has("phone")) {
						car.setPhone(carJSObject.getString("phone"));
					}
					if (carJSObject.has("cover")) {							
						car.setCover(carJSObject.getString("cover"));
					}else {
						// A car without its own cover uses the series cover.
						car.setCover(brandModDetail.getCover());
					}
					if (carJSObject.has("engine")) {
						car.setEngine(carJSObject.getString("engine"));
					}
					car.setPrice(carJSObject.getString("price"));
					brandModDetail.addCar(car);
				}
				jsonArray = CarsetNetDataJsonObject.getJSONArray("categoryList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject carJSObject = jsonArray.getJSONObject(i);
					Category category = new Category();
					category.setId(carJSObject.getString("id"));
					category.setName(carJSObject.getString("name"));
					category.setCover(carJSObject.getString("cover"));
					categoryList.add(category);
				}
				DataBean dataBean=new DataBean();
				dataBean.setUrlPath(getRequestData());
				dataBean.setJsonstr(message.result);
				dataBean.setDatetime(System.currentTimeMillis());
				// Deleting before saving keeps one cache row per key, and the timestamp is
				// refreshed even when the data came from the cache.
				BrandBeanDao.getInstance().delete(getRequestData());
				BrandBeanDao.getInstance().save(dataBean);
			}catch (JSONException e) {
				e.printStackTrace();
				// Setting this to null makes the check below show the error background;
				// categoryList and carStrings may still hold partly parsed entries.
				brandModDetail=null;
				ToastUtil.showToastLong(getString(R.string.error_data));
			}
			// Success also needs a non-empty id; a blank id gets the same error view as a parse
			// failure.
			if (brandModDetail != null && StringUtil.isNotEmpty(brandModDetail.getId())) {
				
				setData(false);
				hideNetErrorBg(views);
			} else {
				showNetErrorBg(views);
			}
		} else {// 网络错误提示
			// Reached when the request failed and nothing was cached, or for any other what value;
			// shows the error view and the message text.
			showNetErrorBg(views);
			ToastUtil.showToastShort(message.error);
		}
		
	}
}
