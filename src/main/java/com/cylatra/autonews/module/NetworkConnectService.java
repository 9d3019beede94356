/*
 * Background service that watches connectivity broadcasts and, once a network is available,
 * re-sends the cached user's profile to the server if that user has getIsUpload() equal to 1. The
 * receiver is registered in onStartCommand and unregistered in onDestroy, and each qualifying
 * broadcast starts a new UploadInfoThread. The thread builds a JSON request with code 2012 from
 * fields of CacheUtil.getUser() and posts it as the "info" form field. On a 200 reply it sets the
 * flag to 0 and persists the user through UserDao, so later connectivity changes skip the upload.
 */
package com.cylatra.autonews.module;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.NetUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class NetworkConnectService extends Service {
	/**
	 * The action is checked again here even though the filter only admits CONNECTIVITY_ACTION.
	 */
	private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// 如果相等的话就说明网络状态发生了变化
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				MyLogUtil.i("网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					// A null cached user or a flag other than 1 means nothing is sent; the network
					// only needs to be reported available.
					if (CacheUtil.getUser() != null && CacheUtil.getUser().getIsUpload() == 1) {
						new UploadInfoThread().start();
					}
				} else {
					MyLogUtil.i("connection disconnect");
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration happens here rather than in onCreate, so no broadcast is received until the
		// service is started with startService.
		registerReceiver(networkBroadcastReceiver, filter);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Runs off the main thread because NetUtil.post performs a blocking network request.
	 */
	private class UploadInfoThread extends Thread {
		@Override
		public void run() {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				JSONObject obj = new JSONObject();
				obj.put("code", 2012);
				obj.put("token", CacheUtil.getUser().getToken());
				obj.put("birthday", CacheUtil.getUser().getBirthday());
				obj.put("nickname", CacheUtil.getUser().getNickname());
				obj.put("gender", CacheUtil.getUser().getSex());
				obj.put("provinceId", CacheUtil.getUser().getProvince());
				obj.put("cityId", CacheUtil.getUser().getCity());
				obj.put("districtId", CacheUtil.getUser().getDistrict());
				// The server receives the whole profile as one JSON string in the "info"
				// parameter.
				params.put("info", obj.toString());
				byte[] resultByte = NetUtil.post(
						"https://i.news-app.example/api/v1/mobile.php", params);
				MyLogUtil.i("resultByte=" + resultByte);
				if (resultByte != null) {
					String temp = new String(resultByte);
					MyLogUtil.i("temp " + temp);
					// 获取原始JSON数据，并初始化对应的对象
					final JSONObject jsonObject = new JSONObject(new String(resultByte));
					// Only a reply code of 200 clears the flag; any other code leaves it at 1, so
					// the next connectivity change tries again.
					if(jsonObject.getInt("code")==200){
						User user = CacheUtil.getUser();
						user.setIsUpload(0);
						UserDao.getInstance().update(user);
						MyLogUtil.d("NetworkConnectService success");
					}else{
						MyLogUtil.d("NetworkConnectService fail");
					}
				}else{
					MyLogUtil.d("NetworkConnectService resultByte == null");
				}
			} catch (Exception e) {
				// JSON or network exceptions end here and also leave the flag unchanged.
				e.printStackTrace();
			}
		}
	}
}
