/*
 * Runs one GET or POST in the background and unwraps the reply's JSON envelope into an
 * AsyncTaskMessage. A task with REQUEST_CODE_1 then starts a second task with REQUEST_CODE_2,
 * which fetches the user's cars. That second task replaces nothing: it parses the returned array
 * and hands every car to CarDao.saveList.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.content.Context;
import android.os.AsyncTask;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.CarDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCarAsyTask extends AsyncTask<Void,Void,AsyncTaskMessage>{
	private Context context;
	private HashMap<String,String> params;
	private String url;
	/**
	 * requestType selects POST (1) or GET (2); any other value sends nothing, and the task ends
	 * with the network error text.
	 */
	private int requestCode,requestType;
	private static final Integer REQUEST_TYPE_POST = 1;
	private static final Integer REQUEST_TYPE_GET = 2;
	
	protected static final int REQUEST_CODE_1 = 1;
	protected static final int REQUEST_CODE_2 = 2;
	
	public UpdateCarAsyTask(int requestCode,int requestType, String url,Context context) {
		this.requestCode=requestCode;
		this.requestType = requestType;
		this.url=url;
		this.context=context;
	}
	public UpdateCarAsyTask(int requestCode,int requestType, String url,HashMap<String,String> params,Context context) {
		this.requestCode=requestCode;
		this.requestType = requestType;
		this.url=url;
		this.params=params;
		this.context=context;
	}

	@Override
	protected AsyncTaskMessage doInBackground(Void... params) {
		AsyncTaskMessage message=new AsyncTaskMessage();
		message.requestCode=requestCode;
		byte[] resultByte = null;
		
		try {
			if (NetUtil.netIsConnect()) {
				if (requestType == REQUEST_TYPE_POST) {
					resultByte = NetUtil.post(url, this.params);
				} else if (requestType == REQUEST_TYPE_GET) {
					resultByte = NetUtil.get(url);
				}
			}
			// A task cancelled during the request returns null instead of a message.
			if (isCancelled()) {
				return null;
			}
			MyLogUtil.i("resultByte "+resultByte);
			if(resultByte != null){
				String temp = new String(resultByte);
				MyLogUtil.i("temp "+temp);
				// The reply must be a JSON object with an integer code. With 200, the data field
				// is the payload; otherwise it is the error text. A missing field ends in the
				// catch as a data error.
				JSONObject resultObj = new JSONObject(new String(resultByte));
				int code = resultObj.getInt("code");
				if (code == 200) {
					message.what = 1;
					message.result = resultObj.getString("data");
				} else {
					message.error = resultObj.getString("data");
				}
			}else{
				message.error = context.getString(R.string.error_net);
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.error = context.getString(R.string.error_data);
		}
		if (isCancelled()) {
			message = null;
		}
		return message;
	}
	
	/**
	 * Starts a REQUEST_CODE_2 task posting code 2020 with the user's token, read directly from
	 * CacheUtil, so a logged-in user is required.
	 */
	private void  getCars(){
		HashMap<String,String> temParams = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", 2020);
			jsonObject.put("token", CacheUtil.getUser().getToken());
			temParams.put("info", jsonObject.toString());
			
			new UpdateCarAsyTask(REQUEST_CODE_2, REQUEST_TYPE_POST, "http://app.carportal.example/v1.1/",temParams, context).execute();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPostExecute(AsyncTaskMessage message) {
		// REQUEST_CODE_1 chains to getCars whatever its own reply was.
		if(requestCode==REQUEST_CODE_1){
			getCars();
		}else if(requestCode==REQUEST_CODE_2){
			if (message.what == 1) {
				try {
					List<Car> cars = new ArrayList<Car>();
					// The payload is a JSON array whose price comes from fctPrice. Cars are
					// collected first and saved in one saveList call, so a parse error saves none
					// of them.
					JSONArray array = new JSONArray(message.result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject temObj = array.getJSONObject(i);
						Car car = new Car();
						car.setPrice(temObj.getString("fctPrice"));
						car.setCover(temObj.getString("cover"));
						car.setId(temObj.getString("id"));
						car.setName(temObj.getString("name"));
						if (temObj.has("phone")) {
							car.setPhone(temObj.getString("phone"));
						}
						cars.add(car);
					}
					CarDao.getInstance().saveList(cars);
				} catch (JSONException e) {
					return;
				}
			}
		}
	}
}
