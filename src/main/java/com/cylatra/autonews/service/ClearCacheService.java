/*
 * Service that, on each start, deletes the autonews folder on external storage from a worker
 * thread. It then shows a success toast through a Handler and stops itself.
 */
package com.cylatra.autonews.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.FileUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.io.File;

public class ClearCacheService extends Service{
	/**
	 * Created when the service is built, so the toast runs on that thread rather than on
	 * ClearThread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ToastUtil.showToastShort(R.string.clear_su);
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		new ClearThread().start();
	}

	class ClearThread extends Thread {
		@Override
		public void run() {
			File destDir = null;
			String sdPath = Environment.getExternalStorageDirectory().toString();
			try {
				destDir = new File(sdPath + "/autonews");
			} catch (Exception e) {
			}
			// If the folder is missing, the delete is skipped but the success toast is still
			// shown.
			if (destDir.exists() && destDir.isDirectory()) {
				FileUtil.deleteCache(destDir);
			}
			handler.sendEmptyMessage(0);
			// The service stops after every run, so each clear needs a new start.
			stopSelf();
		}
	}
}
