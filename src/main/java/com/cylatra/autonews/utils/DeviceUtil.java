package com.cylatra.autonews.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cylatra.autonews.module.GlobalApplication;

import java.io.File;

/**
 * Screen size, density conversion, the app's version, the device id and the camera.
 */
public class DeviceUtil {
	/** Set by HomeActivity from the default display, in pixels. */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	public static int dip2px(float dpValue) {
		float density = GlobalApplication.mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName() {
		Context context = GlobalApplication.mContext;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The IMEI, or the ANDROID_ID when the phone id can't be read (no permission, no telephony).
	 */
	public static String getImei() {
		Context context = GlobalApplication.mContext;
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// No READ_PHONE_STATE, or a system that no longer hands the IMEI to apps.
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * Height of the content area below the status bar and the 48dp title bar.
	 */
	public static int getAppInnerHeight(Activity activity) {
		int windowHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		return windowHeight - getStatusBarHeight(activity) - dip2px(48);
	}

	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Starts the camera to save a photo to file (or, when file is null, to path). Returns the
	 * request code the result comes back with, or -1 when no camera could be started.
	 */
	public static int takePicture(Activity activity, File file, String path) {
		File out = file != null ? file : new File(path);
		out.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		try {
			activity.startActivityForResult(intent, ConstantUtil.REQUEST_TAKE_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return ConstantUtil.REQUEST_TAKE_PICTURE;
	}
}
