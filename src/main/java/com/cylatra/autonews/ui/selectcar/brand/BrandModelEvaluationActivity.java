/*
 * Shows a swipeable gallery of evaluation images for one brand model, each page with a caption, a
 * page counter and a blurred copy of the current image as the screen background. The model's id
 * goes into a JSON query that is posted to the server. networkCallBack parses the reply into
 * Evaluation entries, caches the raw JSON and hands the list to ImagePagerAdapter. Page changes
 * and finished image loads both start a BlurImageTask, and its listener replaces the root
 * background. The download button saves the current page's image through WriteFileTask, and
 * mLastPath guards against repeated taps.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.cylatra.autonews.db.BrandBeanDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.DataBean;
import com.cylatra.autonews.domain.Evaluation;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.base.LoadingLayout;
import com.cylatra.autonews.utils.BlurImageTask;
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

/**
 *	车型详情
 */
public class BrandModelEvaluationActivity extends BaseNetWorkActivity implements OnClickListener {
    
    public static final String BUTTOM_TEXT = "buttom_text";
    
	private HackyViewPager pager;
	/**
	 * Start page for a freshly loaded list; setDataFromNet resets it to 0 every time.
	 */
	private int pagerPosition;
	private TextView titleView;
	private TextView mDetail;
	
	/**
	 * Views handed to the base class's progress and error helpers around each request; InitUI
	 * fills it with the pager alone.
	 */
	private List<View>  views;
	
	private BrandModel model;
	private String title;
	/**
	 * Parsed entries, rebuilt as a new list on each network callback; counter, caption and adapter
	 * all read from it.
	 */
	private List<Evaluation> beans;
	
	/**
	 * Separator between image URL and page index in each page's view tag; onPageSelected rebuilds
	 * the tag to find a page, and onLoadingComplete splits on it to learn which page finished.
	 */
	private final String SUB_INDEX = "#+#";

    private TextView mTextNum = null;
    private View mBtnDown;
    private WriteFileTask mWriteFileTask;
    /**
     * Only the most recently started blur is referenced, so onDestroy can cancel that one if it
     * has not finished.
     */
    private BlurImageTask mBlurImageTask;
    private String mLastPath = null;
    private View mRootView;
    
    @SuppressLint("NewApi") 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.open_next,R.anim.close_main);
        setContentView(R.layout.imageviewer_layout);
        PageName = ConstantUtil.DeePinZol;
        // Order matters: InitUI reads the model and finds the views before onAction wires
        // listeners to them and getNetData builds its query from the model id.
        InitUI();
        onAction();
        getNetData();
    }

    private void InitUI() {
        mRootView = findViewById(R.id.layout_root);
        View base = findViewById(R.id.common_title);
        base.setVisibility(View.VISIBLE);
        
        Bundle bundle = getIntent().getExtras();
        // A BrandModel under INTENT_INFO1 is a precondition, because getJsonObject reads its id
        // for every request.
        model = (BrandModel) bundle.getSerializable(ConstantUtil.INTENT_INFO1);
        
        titleView = (TextView) findViewById(R.id.bar_title);
        
        mDetail = (TextView) findViewById(R.id.buttom_text);
        mTextNum = (TextView) findViewById(R.id.buttom_num);
        
        pager = (HackyViewPager) findViewById(R.id.pager);
        findViewById(R.id.btn_finish).setVisibility(View.GONE);
        
        mBtnDown = findViewById(R.id.btn_down);
        mBtnDown.setOnClickListener(this);
        
        loadingView = (LoadingLayout) findViewById(R.id.loadingview);
        views = new ArrayList<View>();
        views.add(pager);
    }

    private void onAction() {
        // The back arrow goes through onBackPressed so the closing transition set there is played
        // as well.
        findViewById(R.id.image_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        // Retry from the error state repeats the whole request.
        loadingView.findViewById(R.id.click_to_load).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getNetData();
            }
        });
        
        pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			    // The counter gets a 1-based index, so page 0 of 5 is passed as 1 and 5.
			    mTextNum.setText(StringUtil.formatText(position + 1, beans.size()));
				mDetail.setText(beans.get(position).getContent().trim());
				
				ImagePagerAdapter adapter = (ImagePagerAdapter) pager.getAdapter();
				
				// Only pages the pager has already built can be found by tag; if v is null, the
				// blur is left to onLoadingComplete once that page's image arrives.
				ImageView v = (ImageView) pager.findViewWithTag(adapter.getURL(position) + SUB_INDEX + position);
				if (v != null) {
				    mBlurImageTask = new BlurImageTask(BrandModelEvaluationActivity.this, v.getDrawable(), mBlurListener);
				    mBlurImageTask.execute();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
    }
    
    private void getNetData(){
        // The reply comes back through networkCallBack, which hides or replaces this progress
        // state.
        showNetProgress(views);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("info", getJsonObject().toString());
        // The JSON query travels as the single info field of the POST body.
        requestPostAsyncRequest(1,null, "http://api.carnews.example/v1.1/", params);
    }
    
    private void setDataFromNet(){
        pagerPosition = 0;
        titleView.setText(title);
        // A new adapter replaces any earlier one, so a retry rebuilds every page.
        pager.setAdapter(new ImagePagerAdapter(beans));
        pager.setCurrentItem(pagerPosition);
        mTextNum.setText(StringUtil.formatText(pagerPosition + 1, beans.size()));
        mDetail.setText(beans.get(pagerPosition).getContent().trim());
    }
    
    private String getRequestData(){
        // Not used to send anything, since the request is posted; it only forms the key under
        // which BrandBeanDao stores and looks up the reply for this model.
        return "http://api.carnews.example/v1.1/" + "?info=" + getJsonObject().toString();
    }
    
    private JSONObject getJsonObject(){
        JSONObject obj = new JSONObject();
        try {
            // The same object feeds both the POST body and the cache key, so the two stay in step.
            obj.put("code", 1319);
            obj.put("id", model.getId());
        } catch (JSONException e) {
        }
        return obj;
    } 
    
    /**
     * True means the reply held no entries: only the empty notice shows, without a retry. False
     * means the request failed: the tap-to-load retry shows instead.
     */
    private void showNetErrorBg(boolean loadnull){
        pager.setVisibility(View.GONE);
        if(loadnull){
            loadingView.findViewById(R.id.click_to_load).setVisibility(View.GONE);
            loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
            loadingView.findViewById(R.id.loadnull).setVisibility(View.VISIBLE);
        }else{
            loadingView.findViewById(R.id.click_to_load).setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.loading).setVisibility(View.GONE);
            loadingView.findViewById(R.id.loadnull).setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void networkCallBack(AsyncTaskMessage message) {
        // A fresh list on each callback keeps entries from an earlier reply out of the new one.
        beans = new ArrayList<Evaluation>();
        //缓存处理
        if(message.what == 0){
            // When what is 0, the stored reply for this model is used if one exists, and the
            // message is promoted to a success so the parsing below runs on it.
            DataBean bean = BrandBeanDao.getInstance().getByUrl(getRequestData());
            if(bean != null){
                message.result =bean.getJsonstr();
                message.what = 1;
            }
        }
        if(message.what == 1){
            try {
                // The reply must hold a title and a list array whose items each have content and
                // imgsrc; a missing key throws and jumps to the catch.
                JSONObject jsonObject = new JSONObject(message.result);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                title = jsonObject.getString("title");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    Evaluation bean = new Evaluation();
                    bean.setContent(object.getString("content"));
                    bean.setImgsrc(object.getString("imgsrc"));
                    beans.add(bean);
                }
                //保存缓存
                DataBean bean = new DataBean();
                // Reached only after every item parsed, so a partly broken reply is never stored.
                // Deleting first leaves one row per key. When the text came from the cache, this
                // just refreshes its time.
                bean.setUrlPath(getRequestData());
                bean.setJsonstr(message.result);
                bean.setDatetime(System.currentTimeMillis());
                BrandBeanDao.getInstance().delete(getRequestData());
                BrandBeanDao.getInstance().save(bean);
            } catch (JSONException e) {
                // Items parsed before the failing one stay in beans, so if any were added they are
                // still shown below.
                e.printStackTrace();
                ToastUtil.showToastLong(getString(R.string.error_data));
            }
            // Download is offered only when there is at least one image to save.
            if(beans.size() > 0){
                setDataFromNet();
                hideNetErrorBg(views);
                mBtnDown.setVisibility(View.VISIBLE);
            }else{
                showNetErrorBg(true);
                mBtnDown.setVisibility(View.GONE);
            }
        }else{
            showNetErrorBg(false);
            mBtnDown.setVisibility(View.GONE);
            ToastUtil.showToastShort(message.error);
        }
    }

    /**
     * Builds one page per Evaluation on demand and removes it in destroyItem; saveState returns
     * null, so no page state is kept.
     */
    private class ImagePagerAdapter extends PagerAdapter {

		private List<Evaluation> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<Evaluation> images) {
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
			Evaluation ev = images.get(position);
			return (ev != null ? ev.getImgsrc() : null);
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

			final String url = getURL(position);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// For example, URL a.jpg at page 3 gives the tag a.jpg#+#3, the same string
			// onPageSelected rebuilds.
			imageView.setTag(url + SUB_INDEX + position);
			// Pages show the URL with a fixed suffix from ConstantUtil appended, while
			// downloadImage loads the bare URL.
			GlobalApplication.getImageLoader().displayImage(url + "/" + ConstantUtil.URL_IMG_BRAND_MODEL_DETAIL_BIGIMG, imageView,
					 GlobalApplication.getLoaderOptionsImagePager(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					String tag = (String) view.getTag();
					int index = tag.indexOf(SUB_INDEX);
					// For tag a.jpg#+#3, index is 5 and the text from 8 on is 3, so the blur
					// starts only if page 3 is the current item; loads of neighbouring pages start
					// no blur.
					if (index > 0 && String.valueOf(pager.getCurrentItem()).equals(tag.subSequence(SUB_INDEX.length() + index, tag.length()))) {
					    mBlurImageTask = new BlurImageTask(BrandModelEvaluationActivity.this, loadedImage, mBlurListener);
					    mBlurImageTask.execute();
					}
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			// This layout, already added to the container, is the key that isViewFromObject and
			// destroyItem later compare against.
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
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_down:
            downloadImage();
            break;

        default:
            break;
        }
    }
	
	private void downloadImage() {
        final ImagePagerAdapter adapter = (ImagePagerAdapter) pager.getAdapter();
        // The URL of the page on screen is the one that gets saved.
        final String url = adapter.getURL(pager.getCurrentItem());
        
        // mLastPath holds the URL being saved, so a second tap on the same image during a download
        // only shows a toast. It is cleared when the write finishes, when the load fails or is
        // cancelled, or when the file already exists.
        if (mLastPath != null && mLastPath.equals(url)) {
            ToastUtil.showToastShort(R.string.downloading_file);
            return;
        }
        
        // The target path depends only on the URL, so an existing file means this image was
        // already saved and nothing is loaded.
        final String path = StringUtil.formatFilePath(url);
        
        File file = new File(path);
        if (file.exists()) {
            mLastPath = null;
            ToastUtil.showToastShort(R.string.download_file_exists);
            return;
        }
        
        mLastPath = url;
        
        // The bitmap comes from the shared image loader and is then written to disk by
        // WriteFileTask.
        GlobalApplication.getImageLoader().loadImage(url, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mLastPath = null;
            }
            
            @Override
            public void onLoadingComplete(String url, View view, Bitmap image) {
                // The path is rebuilt from the URL the loader reports for this load.
                final String path = StringUtil.formatFilePath(url);
                mWriteFileTask = new WriteFileTask(path, image, new OnDownloadListener() {
                    
                    @Override
                    public void afterDownload(boolean success, String path) {
                        mLastPath = null;
                        if (success) {
                            ToastUtil.showToastShort(String.format(getResources().getString(R.string.download_file_success), path));
                            // The media scanner broadcast indexes the new file so it shows up to
                            // other apps; the path is prefixed with
                            // ConstantUtil.FILE_SDCARD_PREFIX.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse(ConstantUtil.FILE_SDCARD_PREFIX + path)));
                        } else {
                            ToastUtil.showToastShort(R.string.download_file_failed);
                        }
                    }
                });
                
                mWriteFileTask.execute();
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mLastPath = null;
            }
        });
    }
	
	/**
	 * Both blur triggers share this listener, and the result covers the whole root layout.
	 */
	private BlurImageTask.OnBlurListener mBlurListener = new BlurImageTask.OnBlurListener() {
	    
	    @Override
	    public void afterBlur(Drawable result) {
	        mRootView.setBackgroundDrawable(result);
	    }
	};
	
	@Override
    protected void onDestroy() {
	    // cancel(true) also interrupts the task's worker thread if it is still running.
	    if (mWriteFileTask != null && mWriteFileTask.getStatus() != AsyncTask.Status.FINISHED) {
	     // 如果没执行完，尝试取消
            mWriteFileTask.cancel(true);
            mWriteFileTask = null;
	    }
	    
	    if (mBlurImageTask != null && mBlurImageTask.getStatus() != AsyncTask.Status.FINISHED) {
	        mBlurImageTask.cancel(true);
	        mBlurImageTask = null;
	    }
	    
	    super.onDestroy();
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the closing pair of transition animations after the default back handling.
		overridePendingTransition(R.anim.open_main,R.anim.close_next);
	}
	
}
