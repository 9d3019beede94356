/*
 * Builds a quick car-filter screen from four grids (level, source country, displacement, gearbox)
 * and a price range bar. Each change calls requestData, which either shows cached counts for that
 * filter combination or posts the filter as JSON to fetch how many sources and models match.
 * Selections live in each adapter's selected index and in the two thumb fields, and getJson turns
 * them into codes through the parallel code arrays. networkCallBack accepts a reply only if it
 * echoes the latest serial, then shows and caches the counts and re-enables both buttons. The
 * right button opens BrandModelsFastActivity with the same filters; the left one resets everything
 * and fetches again.
 */
package com.cylatra.autonews.ui.selectcar.fast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.ui.base.BaseNetWorkFragment;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.rangebar.RangeBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFast extends BaseNetWorkFragment {
	private GridView gridView_jb, gridView_xt, gridView_pl, gridView_dw;
	private StringGridAdapter dwGridAdapter, plGridAdapter;
	private CarGridAdapter carGridAdapter;
	private XtGridAdapter xtGridAdapter;
	private String[] string_xt, string_jb, string_pl, string_dw;
	private RangeBar rangeBar;
	private final static int MAXPRICE = 9999;

	/**
	 * Default price thumbs, used at first creation and on reset; the title first reads "5-18" with
	 * the unit text.
	 */
	private final static int leftThumbIndex = 5;
	private final static int rightThumbIndex = 18;
	/**
	 * Normal images of the level grid, paired by index with carlArray_pess;
	 * CarGridAdapter.getCount returns this length, so both arrays must stay the same length.
	 */
	private int carlArray[] = { R.drawable.car_2, R.drawable.car_3,
			R.drawable.car_suv, R.drawable.car_mvp, R.drawable.car_kuajie,
			R.drawable.car_haohua, R.drawable.car_paoche,
			R.drawable.car_weimian, R.drawable.car_pika,
			R.drawable.car_xinnengyuan };
	private int carlArray_pess[] = { R.drawable.car_2_press,
			R.drawable.car_3_press, R.drawable.car_suv_pess,
			R.drawable.car_mvp_pess, R.drawable.car_kuajie_pess,
			R.drawable.car_haohua_pess, R.drawable.car_paoche_pess,
			R.drawable.car_weimian_pess, R.drawable.car_pika_pess,
			R.drawable.car_xinnengyuan_pess };
    /**
     * Level code sent for each CarGridAdapter index. Deselecting sets the index to
     * string_jb.length - 1, so this array must also have an entry at that index; its last entry is
     * an empty string.
     */
    private String[] carIntArray = {"2","4", "8", "16", "32", "64", "128","256", "1024","2048",""};

	private TextView tvPriceRange, countTextView;

	private RelativeLayout layletf, layright;

	private Animation animation;

	// Serial sent with each request; responses carrying another serial are stale
	private String No;
	/**
	 * Current thumb indices, read by getCurrntPrice and setPriceTitle; the range bar listener and
	 * resetData write them.
	 */
	private int curleftThumbIndex = leftThumbIndex, currightThumbIndex = rightThumbIndex;
	// Counts already fetched, keyed by the filter JSON
	private HashMap<String, Integer[]> catcHashMap;
	private ImageView progress;

	/**
	 * Country images, paired by index with countryArray_pess and with the labels in string_xt.
	 */
	private int[] countryArray = { 
			R.drawable.img_china, R.drawable.img_amercia,
			R.drawable.img_japan, R.drawable.img_korea,
			R.drawable.img_english, R.drawable.img_italy,
			R.drawable.img_ruishi, R.drawable.img_france,
			R.drawable.img_germany, R.drawable.img_other };
    /**
     * Source code looked up with xtGridAdapter.getP(). That index is string_xt.length - 1 when no
     * country is chosen, and this array ends with an empty string.
     */
    private String[] countryInArray = { "2","3","4","5","6","7","8","9","10","1",""};

    /**
     * Displacement and gearbox codes, indexed by the selected index of plGridAdapter and
     * dwGridAdapter. Each index can reach its array's length - 1, meaning nothing chosen.
     */
    private String[] plInArray={"1","2","4","8","16","32","64",""};
    private String[] bsxInArray={"2","4","8","16","32","64",""};
	private int[] countryArray_pess = { R.drawable.img_china_press,
			R.drawable.img_amercia_press, R.drawable.img_japan_press,
			R.drawable.img_korea_press, R.drawable.img_english_press,
			R.drawable.img_italy_press, R.drawable.img_ruishi_press,
			R.drawable.img_france_press, R.drawable.img_germany_press,
			R.drawable.img_other_press };

	/**
	 * Counts from the last cached or accepted reply; only a sourcecount above zero lets the right
	 * button open the model list.
	 */
	private int sourcecount, carcount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_brand_fast, container, false);
		PageName = ConstantUtil.EXPRESS;
		initUI();
		initData();
		// Only a fresh creation sets the default thumbs and fetches counts. When the fragment is
		// re-created from saved state nothing is requested here, and onSaveInstanceState stores no
		// filter values of its own.
		if (savedInstanceState == null) {
			rangeBar.setStartPrice(leftThumbIndex, rightThumbIndex);
			requestData();
		}
		return view;
	}

	private void initUI() {
		gridView_jb = (GridView) view.findViewById(R.id.gridview_jb);
		gridView_xt = (GridView) view.findViewById(R.id.gridview_xt);
		gridView_pl = (GridView) view.findViewById(R.id.gridview_pl);
		gridView_dw = (GridView) view.findViewById(R.id.gridview_dw);
		rangeBar = (RangeBar) view.findViewById(R.id.rangebar);
		string_xt = getActivity().getResources().getStringArray(R.array.xt);
		string_jb = getActivity().getResources().getStringArray(R.array.jb);
		string_pl = getActivity().getResources().getStringArray(R.array.pl);
		string_dw = getActivity().getResources().getStringArray(R.array.dw);
		countTextView = (TextView) view.findViewById(R.id.count);
		tvPriceRange = (TextView) view.findViewById(R.id.tvPriceRange);
		tvPriceRange.setText(curleftThumbIndex + "-" + currightThumbIndex
				+ getString(R.string.text_wan));
		progress = (ImageView) view.findViewById(R.id.progress);
		layletf = (RelativeLayout) view.findViewById(R.id.lay_left);
		layright = (RelativeLayout) view.findViewById(R.id.lay_right);

		layright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With zero or not-yet-fetched counts a toast is shown instead. Each extra carries
				// the same code that getJson sends, and the two counts are passed as strings.
				if (sourcecount > 0) {
					Intent intent = new Intent(mContext,
							BrandModelsFastActivity.class);
					intent.putExtra(ConstantUtil.INTENT_INFO1, getCurrntPrice());
					intent.putExtra(ConstantUtil.INTENT_INFO2, carIntArray[carGridAdapter.getP()]);
					intent.putExtra(ConstantUtil.INTENT_INFO3, countryInArray[xtGridAdapter.getP()]);
					intent.putExtra(ConstantUtil.INTENT_INFO4, sourcecount + "");
					intent.putExtra(ConstantUtil.INTENT_INFO5, carcount + "");
					intent.putExtra(ConstantUtil.INTENT_INFO6, plInArray[plGridAdapter.getP()] + "");
					intent.putExtra(ConstantUtil.INTENT_INFO7, bsxInArray[dwGridAdapter.getP()] + "");
					mContext.startActivity(intent);
				} else {
					ToastUtil.showToastLong(getString(R.string.text_wzdck));
				}
			}
		});

		// Restores all default filters first, so the request that follows uses them.
		layletf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetData();
				requestData();
			}
		});

		rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					final int leftThumbIndex, final int rightThumbIndex) {
				// The new indices are stored and the fetch is run through mHandler rather than
				// inside the listener call. setPriceTitle and requestData both read the thumb
				// fields, so those fields must be set first.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						curleftThumbIndex = leftThumbIndex;
						currightThumbIndex = rightThumbIndex;
						setPriceTitle();
						requestData();
					}
				});
			}
		});
		// Plays on the progress image while a count request is in flight; requestData and
		// networkCallBack start and clear it.
		animation = AnimationUtils
				.loadAnimation(mContext, R.anim.brandfast_bottom);
		animation.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Must run after initUI, because the adapters' field initializers and constructors read the
	 * string arrays that initUI loads.
	 */
	private void initData() {
		catcHashMap = new HashMap<String, Integer[]>();
		carGridAdapter = new CarGridAdapter(mContext);
		gridView_jb.setAdapter(carGridAdapter);
		carGridAdapter.notifyDataSetChanged();

		xtGridAdapter = new XtGridAdapter(mContext);
		gridView_xt.setAdapter(xtGridAdapter);
		xtGridAdapter.notifyDataSetChanged();

		plGridAdapter = new StringGridAdapter(mContext, string_pl);
		gridView_pl.setAdapter(plGridAdapter);
		plGridAdapter.notifyDataSetChanged();

		dwGridAdapter = new StringGridAdapter(mContext, string_dw);
		gridView_dw.setAdapter(dwGridAdapter);
		dwGridAdapter.notifyDataSetChanged();
	}

	private void resetData() {
		rangeBar.setStartPrice(leftThumbIndex, rightThumbIndex);
		curleftThumbIndex = leftThumbIndex;
		currightThumbIndex = rightThumbIndex;
		setPriceTitle();
		// Level goes back to index 1, as the CarGridAdapter constructor sets it, while the other
		// three grids go to their last index, meaning nothing chosen. Each setP redraws its grid.
		carGridAdapter.setP(1);
		xtGridAdapter.setP(string_xt.length - 1);
		plGridAdapter.setP(string_pl.length - 1);
		dwGridAdapter.setP(string_dw.length - 1);
	}

	private void requestData() {
		// Counts are cached by the filter JSON without the serial, so returning to a combination
		// already fetched updates the text at once and sends nothing; a count still on its way is
		// for another filter, so it is dropped and its progress ends here.
		if (catcHashMap != null && catcHashMap.containsKey(getJson().toString())) {
			cancelTask(1);
			progress.clearAnimation();
			layright.setEnabled(true);
			layletf.setEnabled(true);
			Integer[] counts = catcHashMap.get(getJson().toString());
			sourcecount = counts[0];
			carcount = counts[1];
			countTextView.setText(getString(R.string.text_gy) + sourcecount
					+ getString(R.string.text_ge) + getString(R.string.text_cx)
					+ carcount + getString(R.string.text_fast_kc));
		} else {
			// Both buttons stay disabled until networkCallBack runs, so the user cannot reset or
			// open the list while the counts are out of date.
			progress.startAnimation(animation);
			layright.setEnabled(false);
			layletf.setEnabled(false);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("info", getRequeststring());
			// Any earlier request with code 1 is cancelled before the new one is sent. The serial
			// check in networkCallBack covers any reply that still arrives.
			cancelTask(1);
			requestPostAsyncRequest(1, "http://app.carnews.example/v1.1/", params);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle saveBundle) {
		super.onSaveInstanceState(saveBundle);
	}

	private String getRequeststring() {
		JSONObject object = getJson();
		try {
			// The serial is the current time in milliseconds and is stored in No before sending.
			// It is added only to this copy, so getJson without it still serves as the cache key.
			No = System.currentTimeMillis() + "";
			object.put("No", No);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Builds the filter from current state: request code 1501, the price string, and the code for
	 * each grid's selected index.
	 */
	private JSONObject getJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("code", 1501);
			object.put("price", getCurrntPrice());
			object.put("level", carIntArray[carGridAdapter.getP()]);
			object.put("source", countryInArray[xtGridAdapter.getP()]);
			object.put("displacement", plInArray[plGridAdapter.getP()]);
			object.put("gearbox", bsxInArray[dwGridAdapter.getP()]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * A right thumb of 100 or more means no upper limit, so MAXPRICE is sent. Left 20 and right
	 * 100 give "20-9999"; 5 and 18 give "5-18".
	 */
	private String getCurrntPrice() {
		if (currightThumbIndex >= 100)
			return curleftThumbIndex + "-" + MAXPRICE;
		else
			return curleftThumbIndex + "-" + currightThumbIndex;
	}

	/**
	 * With no upper limit, a left thumb at 0 or below shows the unlimited text (for example 0 and
	 * 100), and a left thumb of 20 shows "20" plus unit and suffix. Otherwise the range with its
	 * unit is shown.
	 */
	private void setPriceTitle() {
		if (currightThumbIndex >= 100) {
			if (curleftThumbIndex <= 0) {
				tvPriceRange.setText(getString(R.string.text_bx));
			} else {
				tvPriceRange.setText(curleftThumbIndex
						+ getString(R.string.text_wan)
						+ getString(R.string.text_ys));
			}
		} else {
			tvPriceRange.setText(curleftThumbIndex + "-" + currightThumbIndex
					+ getString(R.string.text_wan));
		}
	}

	@Override
	protected void onPreExecute(int requestCode) {
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		if (message.what == 1) {
			try {
				JSONObject jsonObject = new JSONObject(message.result);
				// A reply without "No" leaves curentNO null, so it fails the serial check and is
				// shown as no match.
				String curentNO = null;
				if (jsonObject.has("No")) {
					curentNO = jsonObject.getString("No");
				}
				if (No.equals(curentNO)) {
					sourcecount = jsonObject.getInt("sourceCount");
					carcount = jsonObject.getInt("carCount");
					countTextView.setText(getString(R.string.text_gy)
							+ sourcecount + getString(R.string.text_ge)
							+ getString(R.string.text_cx) + carcount
							+ getString(R.string.text_fast_kc));
					Integer[] counts = { sourcecount, carcount };
					// An existing entry for this key is kept; only the first accepted count for a
					// combination is stored.
					if (!catcHashMap.containsKey(getJson().toString())) {
						catcHashMap.put(getJson().toString(), counts);
					}

				} else {
					// A reply for an older serial belongs to filters no longer selected, so its
					// counts are ignored.
					countTextView.setText(getString(R.string.text_wzdck));
				}
				// The progress stops whether or not the serial matched.
				progress.clearAnimation();
			} catch (JSONException e) {
				// Reached on an unparsable body or a missing sourceCount or carCount; the old
				// counts stay in the fields.
				progress.clearAnimation();
				countTextView.setText(getString(R.string.text_wzdck));
				e.printStackTrace();
				ToastUtil.showToastLong(getString(R.string.error_data));
			}

		} else {
			// A reply whose what is not 1 is treated as a failure, and its error text is
			// shown.
			progress.clearAnimation();
			countTextView.setText(getActivity().getString(R.string.text_wzdck));
			ToastUtil.showToastShort(message.error);
		}
		// Runs on every path, undoing the disabling done in requestData.
		layright.setEnabled(true);
		layletf.setEnabled(true);
	}

	@SuppressLint("InflateParams")
	public class CarGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ViewHolder viewHolder;
		/**
		 * The constructor overwrites this with 1, so the level grid starts with index 1 chosen.
		 * string_jb.length - 1 is the value that means no level chosen.
		 */
		private int selected = string_jb.length - 1;

		public CarGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			selected = 1;
		}

		public int getP() {
			return selected;
		}

		public void setP(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return carlArray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.brand_fast_cargrid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.textview = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.imageview.setImageResource(carlArray[position]);
			viewHolder.textview.setText(string_jb[position]);

			// Three drawing cases: no level chosen leaves every text grey and every image plain;
			// otherwise the chosen item gets its pressed image and a highlight colour.
			if (selected == string_jb.length - 1) {
				viewHolder.textview.setTextColor(getResources().getColor(
						R.color.news_list_item_text_color_gray)); // 全部的情况
			} else if (selected == getCount() - 1) {
				viewHolder.textview.setTextColor(selected == position ? getResources()
								.getColor(R.color.brand_fast_car_greed) : getResources()
								.getColor(R.color.news_list_item_text_color_gray));

				viewHolder.imageview
						.setImageResource(selected == position ? carlArray_pess[position]
								: carlArray[position]);
			} else {
				viewHolder.textview.setTextColor(selected == position ? getResources()
								.getColor(R.color.tabbar_yellow_text) : getResources()
								.getColor( R.color.news_list_item_text_color_gray)); //点击了切换颜色
				viewHolder.imageview
						.setImageResource(selected == position ? carlArray_pess[position]
								: carlArray[position]);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the chosen item clears the choice, and tapping another one selects
					// it. requestData reads the new index, so it is set before the fetch and the
					// redraw.
					if (selected == position) {
						selected = string_jb.length - 1;
					} else {
						selected = position;
					}
					requestData();
					CarGridAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView imageview;
			TextView textview;
		}
	}

	@SuppressLint("InflateParams")
	public class XtGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ViewHolder viewHolder;
		private int selected = string_xt.length - 1;

		public XtGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// The country grid starts with nothing chosen.
			selected = string_xt.length - 1;
		}

		public int getP() {
			return selected;
		}

		public void setP(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The last entry of string_xt is not drawn; its index only serves as the "nothing
			// chosen" value.
			return string_xt.length - 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.brand_fast_cargrid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				viewHolder.textview = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textview.setText(string_xt[position]);
			// With nothing chosen, every country shows its pressed image and grey text. Once one
			// is chosen, only that one keeps the pressed image and turns yellow.
			if (selected == string_xt.length - 1) {
				viewHolder.imageview
						.setImageResource(countryArray_pess[position]);
				viewHolder.textview.setTextColor(getResources().getColor(
						R.color.news_list_item_text_color_gray)); // 全部的情况
			} else {
				viewHolder.textview.setTextColor(selected == position ? getResources()
						.getColor(R.color.tabbar_yellow_text) : getResources()
						.getColor(R.color.news_list_item_text_color_gray)); // 点击了切换颜色
				viewHolder.imageview.setImageResource(selected == position ? countryArray_pess[position]: countryArray[position]);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same toggle as in the level grid: a second tap clears the choice to the
					// "none" index before fetching.
					if (selected == position) {
						selected = string_xt.length - 1;
					} else {
						selected = position;
					}
					requestData();
					XtGridAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView imageview;
			TextView textview;
		}
	}

	@SuppressLint("InflateParams")
	public class StringGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ViewHolder viewHolder;
		private int selected = 1;
		private String[] array;

		public StringGridAdapter(Context context, String[] array) {
			inflater = LayoutInflater.from(context);
			this.array = array;
			// Overrides the initial 1, so a new grid starts with the "none" index, array.length -
			// 1.
			selected = array.length - 1;
		}

		public int getP() {
			return selected;
		}

		public void setP(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The last entry of array is never drawn; its index marks that nothing is chosen.
			return array.length - 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.brand_fast_cargrid_string_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textview.setText(array[position]);
			// When the "none" index is selected, no drawn position matches, so every item shows
			// black text.
			viewHolder.textview.setTextColor(selected == position ?
					getResources().getColor(R.color.tabbar_yellow_text)									:
					getResources().getColor(R.color.search_pop_black)); // 点击了切换颜色
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A second tap on the chosen item resets the choice to array.length - 1. The
					// fetch runs before the redraw.
					if (selected == position) {
						selected = array.length - 1;
					} else {
						selected = position;
					}
					requestData();
					StringGridAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView textview;
		}
	}

}
