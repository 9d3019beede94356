/*
 * Service that downloads an update APK through the system DownloadManager and, on success, posts a
 * notification that opens the installer on the file. The VersionBean carrying downloadUrl arrives
 * in the start intent. The active download id is persisted through ShareUtil under DL_ID, where 0
 * means none is tracked. A receiver for ACTION_DOWNLOAD_COMPLETE, registered in onCreate,
 * re-queries the status. A successful or failed download has its record removed and the id reset
 * to 0, after which the service stops.
 */
package com.cylatra.autonews.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.VersionBean;
import com.cylatra.autonews.utils.ShareUtil;

import java.io.File;

public class VersionUpdateService extends Service {
	private static final String DL_ID = "Verison_Update";
	private static final String PATH = "autonews";
	private static final String UPDATEAPK = "autonews.apk";
	private DownloadManager manager;
	private NotificationManager mNotificationManager;
	private Notification notification;
	private RemoteViews contentView;
	private VersionBean bean = null;
	/**
	 * Must match the destination given to setDestinationInExternalPublicDir(PATH, UPDATEAPK),
	 * because both the pre-download delete and the install intent use this path.
	 */
	private static final String path = Environment
			.getExternalStorageDirectory() + "/" + PATH + "/" + UPDATEAPK;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			bean = (VersionBean) intent.getExtras().getSerializable("bean");
		}
		// The base onStartCommand calls onStart, so bean is already set when onStart decides what
		// to do.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A stored non-zero id means an earlier start already enqueued a download, so this start
		// only checks it instead of enqueuing a duplicate.
		if (ShareUtil.getLong(DL_ID, 0) == 0) {
			// Removes any earlier APK at the target path so the new download can be written there.
			new File(path).delete();
			startDownLoadApk();
		} else {
			queryDownloadStatus();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@SuppressLint("NewApi")
	private void startDownLoadApk() {
		// Without a bean or with an empty URL nothing is downloaded and the service stops.
		if (bean != null && !bean.downloadUrl.equals("")) {
			String url = bean.downloadUrl;
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(url));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(true);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.setTitle(getString(R.string.version_update_loading));
			request.setDestinationInExternalPublicDir(PATH, UPDATEAPK);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			request.setMimeType(mimeTypeMap.getMimeTypeFromExtension(url));
			long id = 0;
			try {
				id = manager.enqueue(request);
				// Persisting the id lets a later start or the completion broadcast find this
				// download after the service is recreated.
				ShareUtil.setLong(DL_ID, id);
			} catch (Exception e) {
				stopSelf();
			}
		} else {
			stopSelf();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
			// The broadcast's own download id is only logged; the status check always uses the
			// stored id.
			queryDownloadStatus();
		}
	};

	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		long id = ShareUtil.getLong(DL_ID, 0);
		query.setFilterById(id);
		Cursor c = manager.query(query);
		// An id that DownloadManager no longer knows gives an empty cursor, and nothing changes.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Paused, pending and running downloads are left alone; the next completion broadcast
			// or start checks again.
			case DownloadManager.STATUS_PAUSED:
				break;
			case DownloadManager.STATUS_PENDING:
				break;
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				showNotification();
				id = ShareUtil.getLong(DL_ID, 0);
				manager.remove(id);
				// Resetting DL_ID to 0 makes the next start enqueue a fresh download.
				ShareUtil.setLong(DL_ID, 0);
				stopSelf();
				break;
			case DownloadManager.STATUS_FAILED:
				manager.remove(ShareUtil.getLong(DL_ID, 0));
				ShareUtil.setLong(DL_ID, 0);
				stopSelf();
				break;
			}
		}
		c.close();
	}

	private void showNotification() {
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.ic_launcher,
				"下载", when);
		contentView = new RemoteViews(getPackageName(), R.layout.download);
		notification.contentView = contentView;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The activity is launched from a notification outside any activity, which is why
		// FLAG_ACTIVITY_NEW_TASK is added.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.contentIntent = contentIntent;
		// Uses notification id 0, so a later update replaces this notification rather than adding
		// another.
		mNotificationManager.notify(0, notification);
	}
}
