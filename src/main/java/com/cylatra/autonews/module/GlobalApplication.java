package com.cylatra.autonews.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.NewsLookedDao;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.FileUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The application class: holds the application context, the open activities, the image loader
 * with its display options, and the in-memory sets of read news and liked comments.
 */
public class GlobalApplication extends Application {
	public static Context mContext;

	private static List<Activity> mActivities = new ArrayList<Activity>();

	private static HashSet<Integer> mLookedIds;
	private static HashSet<Integer> mZanList;

	private static DisplayImageOptions mOptionsImage = createOptions().build();
	private static DisplayImageOptions mOptionsImageBrand = createOptions().build();
	private static DisplayImageOptions mOptionsImageItem = createOptions().build();
	private static DisplayImageOptions mOptionsImagePager = createOptions().build();
	private static DisplayImageOptions mOptionsCarImagePager = createOptions().build();
	private static DisplayImageOptions mOptionsFace = createOptions()
			.showImageOnLoading(R.drawable.bg_account_avatar)
			.showImageForEmptyUri(R.drawable.bg_account_avatar)
			.showImageOnFail(R.drawable.bg_account_avatar).build();
	private static DisplayImageOptions mOptionsCommentFace = createOptions().build();
	private static DisplayImageOptions mOptionsAd = createOptions().build();
	private static DisplayImageOptions mOptionsAvd = createOptions().build();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		FileUtil.createProjectSdcardFile();
		// Loaded images are kept in /autonews/loader/ on external storage (so the cache size and
		// clearing in the account menu cover them), or in the app's cache dir when that is not
		// writable.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(mContext,
						ConstantUtil.DIR_LOADER)))
				.build();
		ImageLoader.getInstance().init(config);
		startService(new Intent(this, NetworkConnectService.class));
	}

	private static DisplayImageOptions.Builder createOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	public static void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * Finishes every open activity and ends the process.
	 */
	public static void closeApp() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getLoaderOptionsImage() {
		return mOptionsImage;
	}

	public static DisplayImageOptions getLoaderOptionsImageBrand() {
		return mOptionsImageBrand;
	}

	public static DisplayImageOptions getLoaderOptionsImageItem() {
		return mOptionsImageItem;
	}

	public static DisplayImageOptions getLoaderOptionsImagePager() {
		return mOptionsImagePager;
	}

	public static DisplayImageOptions getLoaderOptionsCarImagePager() {
		return mOptionsCarImagePager;
	}

	/** The user's avatar; bg_account_avatar stands in while loading or when there is none. */
	public static DisplayImageOptions getLoaderOptionsFace() {
		return mOptionsFace;
	}

	public static DisplayImageOptions getLoaderOptionsCommentFace() {
		return mOptionsCommentFace;
	}

	public static DisplayImageOptions getLoaderOptionsAd() {
		return mOptionsAd;
	}

	public static DisplayImageOptions getLoaderOptionsAvd() {
		return mOptionsAvd;
	}

	/**
	 * Ids of the news already opened from a list; loaded from NewsLookedDao on first use.
	 */
	public static HashSet<Integer> getLookedIds() {
		if (mLookedIds == null) {
			mLookedIds = NewsLookedDao.getInstance().getLooked(NewsLookedDao.TYPE_LIST);
		}
		return mLookedIds;
	}

	/**
	 * Ids of the comments already liked; loaded from NewsLookedDao on first use.
	 */
	public static HashSet<Integer> getyZanList() {
		if (mZanList == null) {
			mZanList = NewsLookedDao.getInstance().getLooked(NewsLookedDao.TYPE_COMMENT);
		}
		return mZanList;
	}
}
