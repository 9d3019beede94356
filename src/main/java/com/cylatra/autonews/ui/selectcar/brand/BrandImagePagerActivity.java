/*
 * Shows a swipeable gallery of car images. The URL list comes either straight from the launching
 * intent or from a POST request whose reply is cached in PicDao and read back when the reply's
 * what is not 1. onCreate picks the path by checking whether the INTENT_FROM extra is a
 * BrandModDetail. On the network path, networkCallBack rebuilds imageUrls and installs a fresh
 * ImagePagerAdapter. Each page's PhotoView is tagged with its URL, SUB_INDEX and position, so page
 * changes and finished loads can find the current image and blur it into the root background. The
 * download button saves the current image through the image loader and WriteFileTask.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.PicDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.domain.CategoryPicList;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.Pic;
import com.cylatra.autonews.domain.PicAllBean;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.BlurImageTask;
import com.cylatra.autonews.utils.BlurImageTask.OnBlurListener;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.utils.WriteFileTask;
import com.cylatra.autonews.utils.WriteFileTask.OnDownloadListener;
import com.cylatra.autonews.view.potoview.HackyViewPager;
import com.cylatra.autonews.view.potoview.PhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandImagePagerActivity extends BaseNetWorkActivity implements
		OnClickListener {

	public static final String BUTTOM_TEXT = "buttom_text";

	/**
	 * Both tasks are kept in fields so onDestroy can cancel whichever one is still running.
	 */
	private BlurImageTask mBlurImageTask;
	private WriteFileTask mWriteFileTask;

	private View mBtnDown;
	private View mRootView;

	private CategoryPicList categoryPicList;
	private Pic pic;
	private Car car;

	private BrandModDetail brandModDetail;
	/**
	 * Separates the URL from the page index in each image view's tag; for example, page 3 of
	 * "a.jpg" is tagged "a.jpg#+#3".
	 */
	private final String SUB_INDEX = "#+#";
	private TextView mTextNum = null;

	private String mLastPath = null;
	private HackyViewPager pager;
	private TextView titleView;
	/**
	 * Zero-based page to open at; the counter shows it plus one.
	 */
	private int pagerPosition;
	/**
	 * Name of the launching screen; it chooses PageName and the request code. It is read from
	 * INTENT_TITLE on the network path and from INTENT_FROM otherwise.
	 */
	private String frompager;
	/**
	 * Replaced with a new list by setDataFromallpicPager and networkCallBack; each adapter keeps
	 * the list it was built with.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private List<DataBean> beans;
	/**
	 * Created with the activity on the main thread, so posted cache writes run there after
	 * networkCallBack returns.
	 */
	private Handler handler = new Handler();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.imageviewer_layout);
		InitUI();

		// A BrandModDetail under INTENT_FROM means the URLs must be fetched; any other value means
		// the intent already carries them.
		if (getIntent().getExtras().getSerializable(ConstantUtil.INTENT_FROM) instanceof BrandModDetail) {
			frompager = getIntent().getExtras().getString(ConstantUtil.INTENT_TITLE);
			getDataFromPicListPager();
			getNetData();
		} else {
			frompager = getIntent().getExtras().getString(ConstantUtil.INTENT_FROM);
			setDataFromallpicPager();
		}
		// PageName is set only for these two caller names and otherwise keeps its inherited value.
		if (frompager.equals("BrandModelDetialActivity")) {
			PageName = ConstantUtil.SERIES_SLIDER;
		} else if (frompager.equals("BrandCarFragmentActivity")) {
			PageName = ConstantUtil.MODELS_SLIDER;
		}

	}

	/**
	 * Must run before either data path, because both write to titleView, mTextNum and pager.
	 */
	private void InitUI() {
		mRootView = findViewById(R.id.layout_root);
		findViewById(R.id.common_title).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.bar_title);
		mTextNum = (TextView) findViewById(R.id.buttom_num);
		findViewById(R.id.scroll).setVisibility(View.GONE);
		pager = (HackyViewPager) findViewById(R.id.pager);

		findViewById(R.id.btn_finish).setVisibility(View.GONE);
		mBtnDown = findViewById(R.id.btn_down);
		mBtnDown.setOnClickListener(this);
		loadingView = (LoadingLayout) findViewById(R.id.loadingview);
		findViewById(R.id.image_back)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				mTextNum.setText(StringUtil.formatText(page + 1,
						imageUrls.size()));
				ImagePagerAdapter adapter = (ImagePagerAdapter) pager
						.getAdapter();
				ImageView image = (ImageView) pager.findViewWithTag(adapter
						.getURL(page) + SUB_INDEX + page);
				if (image != null) {
					mBlurImageTask = new BlurImageTask(
							BrandImagePagerActivity.this, image.getDrawable(),
							mBlurListener);
					mBlurImageTask.execute();
				}
			}
		});
		// The retry control reissues the same request built from the intent data.
		loadingView.findViewById(R.id.click_to_load).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getNetData();
					}
				});
	}

	private void showUI() {
		pager.setVisibility(View.VISIBLE);
		hideNetErrorBg();
	}

	private void hideUI() {
		pager.setVisibility(View.GONE);
		showNetErrorBg();
	}

	@SuppressLint("NewApi")
	private void setDataFromallpicPager() {
		imageUrls = getIntent().getExtras().getStringArrayList(ConstantUtil.INTENT_INFO1);
		pagerPosition = getIntent().getExtras().getInt(ConstantUtil.INTENT_INFO2, 0);
		titleView.setText(getIntent().getExtras().getString(ConstantUtil.INTENT_TITLE, ""));
		mTextNum.setText(StringUtil.formatText(pagerPosition + 1,
				imageUrls.size()));
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(pagerPosition);
		showUI();
	}

	/**
	 * Only collects request inputs and the title; the pager has no adapter until networkCallBack
	 * sets one.
	 */
	private void getDataFromPicListPager() {
		pagerPosition = getIntent().getExtras().getInt(ConstantUtil.INTENT_INFO4, 0);
		categoryPicList = (CategoryPicList) getIntent().getExtras()
				.getSerializable(ConstantUtil.INTENT_INFO1);
		pic = (Pic) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO2);
		brandModDetail = (BrandModDetail) getIntent().getExtras()
				.getSerializable(ConstantUtil.INTENT_FROM);
		titleView.setText(pic.getSpecName());
	}

	/**
	 * Sends the JSON from getRequestData as the single form field "info", under request id 1.
	 */
	private void getNetData() {
		showNetProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("info", getRequestData());
		requestPostAsyncRequest(1, null, "http://app.carnews.example/v1.1/",
				params);
	}

	/**
	 * Builds a new adapter because networkCallBack has just replaced imageUrls with a new list.
	 */
	private void setDataFromNet() {
		mTextNum.setText(StringUtil.formatText(pagerPosition + 1,
				imageUrls.size()));
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(pagerPosition);
	}

	/**
	 * This string is also the cache key, used by setUrlPath, delete and getListByUrl. Cached rows
	 * therefore match only the same caller, id and categoryId; because ltime is always 0, the key
	 * stays stable.
	 */
	private String getRequestData() {
		return getJsonObject().toString();
	}

	/**
	 * Uses code 1315 with the BrandModDetail id, or code 1333 with the Car read from INTENT_INFO3.
	 * If frompager matches neither name, only categoryId and ltime are put. On a JSONException the
	 * object built so far is returned.
	 */
	private JSONObject getJsonObject() {
		JSONObject obj = new JSONObject();
		try {
			if (frompager.equals("BrandModelDetialActivity")) {
				obj.put("code", 1315);
				obj.put("id", brandModDetail.getId());
			} else if (frompager.equals("BrandCarFragmentActivity")) {
				car = (Car) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO3);
				obj.put("code", 1333);
				obj.put("id", car.getId());
			}
			obj.put("categoryId", categoryPicList.getId());
			obj.put("ltime", 0);
		} catch (JSONException e) {
		}
		return obj;
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Both lists are reset on every call, so a retry does not add to earlier results.
		beans = new ArrayList<DataBean>();
		imageUrls = new ArrayList<String>();
		if (message.what == 1) {
			try {
				JSONObject object = new JSONObject(message.result);
				JSONArray jsonArray = object.getJSONArray("list");
				// Each entry of "list" adds its picUrl to the pager and stores its whole JSON in
				// the cache, keyed by the request string and stamped with the current time.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					imageUrls.add(obj.getString("picUrl"));
					DataBean bean = new DataBean();
					bean.setUrlPath(getRequestData());
					bean.setJsonstr(obj.toString());
					bean.setDatetime(System.currentTimeMillis());
					beans.add(bean);
				}
				// Deletes the old rows before saving, so the cache holds only the latest reply. If
				// parsing throws first, this post is skipped and the cache stays as it was, while
				// any URLs parsed before the error are still shown.
				handler.post(new Runnable() {

					@Override
					public void run() {
						PicDao.getInstance().delete(getRequestData());
						PicDao.getInstance().saveList(beans);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastLong(getString(R.string.error_data));
			}
			// An empty reply shows the error background and hides the download button.
			if (imageUrls.size() > 0) {
				setDataFromNet();
				showUI();
				mBtnDown.setVisibility(View.VISIBLE);
			} else {
				hideUI();
				mBtnDown.setVisibility(View.GONE);
			}
		} else {
			// Falls back to cached rows, re-parsing each stored JSON with PicAllBean to recover
			// its picUrl.
			List<DataBean> list = PicDao.getInstance().getListByUrl(
					getRequestData());
			if (list.size() > 0) {
				for (DataBean bean : list) {
					PicAllBean picAllBean = new PicAllBean();
					picAllBean.setDataByJson(bean.getJsonstr());
					imageUrls.add(picAllBean.getPicUrl());
				}
				setDataFromNet();
				showUI();
			} else {
				// With no cache either, shows the error background and the message's error text.
				hideUI();
				ToastUtil.showToastShort(message.error);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_down:
			downloadImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the image under the current pager item; the file path is derived from its URL by
	 * StringUtil.formatFilePath.
	 */
	private void downloadImage() {
		ImagePagerAdapter adapter = (ImagePagerAdapter) pager.getAdapter();
		
		final String url = adapter.getURL(pager.getCurrentItem());
		// mLastPath marks a download in progress. Another tap on the same image is refused until
		// afterDownload, or a failed or cancelled load, clears it.
		if (mLastPath != null && mLastPath.equals(url)) {
			ToastUtil.showToastShort(R.string.downloading_file);
			return;
		}

		String path = StringUtil.formatFilePath(url);
		File file = new File(path);
		// An existing file is reported without loading anything, and the guard in mLastPath is
		// cleared.
		if (file.exists()) {
			mLastPath = null;
			ToastUtil.showToastShort(R.string.download_file_exists);
		} else {
			mLastPath = url;
			// Loads the plain URL, without the large-image suffix the pager adds, so the saved
			// file matches the path checked above.
			GlobalApplication.getImageLoader().loadImage(url,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							mLastPath = null;
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Recomputes the path from the URI the loader reports back.
							String path = StringUtil.formatFilePath(imageUri);
							mWriteFileTask = new WriteFileTask(path,
									loadedImage,
									new OnDownloadListener() {

										@Override
										public void afterDownload(
												boolean success, String path) {
											mLastPath = null;
											if (success) {
												ToastUtil
														.showToastShort(String
																.format(getResources()
																		.getString(
																				R.string.download_file_success),
																		path));
												// Asks the media scanner to index the new file so it
												// becomes visible to other apps.
												sendBroadcast(new Intent(
														Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
														Uri.parse(ConstantUtil.FILE_SDCARD_PREFIX
																+ path)));
											} else {
												ToastUtil
														.showToastShort(R.string.download_file_failed);
											}
										}
									});
							mWriteFileTask.execute();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mLastPath = null;
						}
					});
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/** 高斯模糊监听器 */
	private OnBlurListener mBlurListener = new OnBlurListener() {
		@Override
		public void afterBlur(Drawable d) {
			mRootView.setBackgroundDrawable(d);

		}
	};

	/**
	 * Each page is a freshly inflated layout whose view object is also its key; nothing is
	 * recycled or saved.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		public String getURL(int position) {
			return images.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			String url = images.get(position);
			// 给imageview设置tag
			imageView.setTag(url + SUB_INDEX + position);

			GlobalApplication.getImageLoader().displayImage(url + "/" + ConstantUtil.URL_IMG_BRAND_MODEL_DETAIL_BIGIMG,
					imageView,
					GlobalApplication.getLoaderOptionsImagePager(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							// 未完成图片加载时滑动到其他地方，不执行操作
							String tag = (String) view.getTag();
							int index = tag.indexOf(SUB_INDEX);
							// The index > 0 check requires some URL text before the separator.
							// With tag "a.jpg#+#3", the blur starts only if the current item is 3.
							if (index > 0
									&& String.valueOf(pager.getCurrentItem())
											.equals(tag.subSequence(
													index + SUB_INDEX.length(),
													tag.length()))) {
								mBlurImageTask = new BlurImageTask(
										BrandImagePagerActivity.this,
										loadedImage, mBlurListener);
								mBlurImageTask.execute();
							}
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onDestroy() {
		if (mWriteFileTask != null && mWriteFileTask.getStatus() != Status.FINISHED) {
			mWriteFileTask.cancel(true);
			mWriteFileTask = null;
		}
		
		if (mBlurImageTask != null && mBlurImageTask.getStatus() != Status.FINISHED) {
			mBlurImageTask.cancel(true);
			mBlurImageTask = null;
		}
		
		super.onDestroy();
	}

}
