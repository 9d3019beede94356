/*
 * Service that synchronises the news entries kept by NewsStoreDao with the server on a worker
 * thread and then stops itself. It first posts code 1214 with the local docIds joined by commas
 * and the user token. If that reply's code is "200", it reuses the same JSON object with code
 * 2027, offset 0 and len 1000 to fetch the server's list. It then replaces the local table with
 * that list.
 */
package com.cylatra.autonews.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cylatra.autonews.db.NewsStoreDao;
import com.cylatra.autonews.domain.NewStoreBean;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncStoreService extends Service{
	
	/**
	 * Receives the message sent when a sync ends but takes no action on it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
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
		new SyncThread().start();
	}
	
	class SyncThread extends Thread {
		@Override
		public void run() {
			String url = "http://app.news-app.example/v1.1/";
			StringBuilder sotreIds = new StringBuilder();
			List<NewStoreBean> list =  NewsStoreDao.getInstance().getNewsStoreBean();	
			for(NewStoreBean bean : list){
				// For docIds a and b this builds "a,b,", and the trailing comma is cut off below.
				sotreIds.append(bean.docId).append(",");
			}
			JSONObject obj = new JSONObject();
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				obj.put("code", 1214);
				// With no local entries nothing is appended, so the docId key is left out of the
				// request entirely.
				if(sotreIds.toString().endsWith(",")){
					obj.put("docId", sotreIds.toString().substring(0, sotreIds.length()-1));
				}
				obj.put("token", CacheUtil.getUser().getToken());
				params.put("info", obj.toString());
				byte[] resultByte = NetUtil.post(url, params);
				if (resultByte != null) {
					String temp = new String(resultByte);
					// 获取原始JSON数据，并初始化对应的对象
					JSONObject jsonObject = new JSONObject(temp);
					String res = jsonObject.getString("code");
					if (res.equals("200")) {
						HashMap<String, String> listParams = new HashMap<String, String>();
						// obj still holds docId from the first request, so it is sent with the
						// list request too; put overwrites code and token.
						obj.put("code", 2027);
						obj.put("offset", 0);
						obj.put("len", 1000);
						obj.put("token", CacheUtil.getUser().getToken());
						listParams.put("info", obj.toString());
						resultByte = NetUtil.post(url, listParams);
						temp = new String(resultByte);
						if (temp != null) {
							jsonObject = new JSONObject(temp);
						}
						res = jsonObject.getString("code");
						if (res.equals("200")) {
							JSONArray jsonArr = jsonObject.getJSONObject("data").getJSONArray("list");
							// An empty server list leaves the local table untouched, because the
							// delete only runs when at least one entry came back.
							if (jsonArr != null && jsonArr.length() > 0) {
								List<NewStoreBean> storeList = new ArrayList<NewStoreBean>();
								for(int i = 0 ; i<jsonArr.length(); i++){							
									storeList.add(new NewStoreBean(jsonArr.getJSONObject(i)));
								}
								NewsStoreDao dao = NewsStoreDao.getInstance();
								// Delete followed by save makes the local rows mirror the first
								// 1000 server entries exactly.
								dao.delete();
								dao.saveNewsStores(storeList);
							}
						} 
					}
				} 
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Sent and followed by stopSelf whether the sync succeeded or threw.
			handler.sendEmptyMessage(0);
			stopSelf();
		}
	}
}
