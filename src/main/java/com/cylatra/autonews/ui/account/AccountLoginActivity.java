/*
 * Checks the phone number and password on the device, then posts the mobile number and the
 * password's MD5 hash under request code 1. networkCallBack turns the reply into a User, stores it
 * in UserDao and CacheUtil, starts SyncStoreService and an UpdateCarAsyTask with a code 2020
 * request carrying the new token, and then closes. onResume closes the screen the same way
 * whenever a user is already cached. One shared click listener handles all three clickable views
 * by their id.
 */
package com.cylatra.autonews.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.service.SyncStoreService;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.ui.selectcar.brand.UpdateCarAsyTask;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MD5;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: phone number and password go to the account API (2001); the user in the reply becomes the
 * signed-in user, the favourites and the compare list are synced, and the screen closes with result
 * 1 (login success). Links lead to registering and to resetting the password.
 */
public class AccountLoginActivity extends BaseNetWorkActivity {

	private EditText mPhoneNumber;
	private EditText mPassword;
	private Button mLoginButton;
	private TextView mRegister;
	private TextView mResetPwd;
	private Intent mIntent;

	/**
	 * Both are reassigned on every login click, and no state is read from them between clicks.
	 */
	private Pattern mPattern;
	private Matcher mMatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.right_in, 0);
		setContentView(R.layout.account_login);
		PageName = ConstantUtil.Login;
		initTitleBarWithImgBtn(getString(R.string.account_login), null);

		initUI();
	}

	private void initUI() {
		mPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mPassword = (EditText) findViewById(R.id.password);
		mLoginButton = (Button) findViewById(R.id.login);
		mLoginButton.setOnClickListener(mOnClickListener);
		mRegister = (TextView) findViewById(R.id.register);
		mRegister.setOnClickListener(mOnClickListener);
		mResetPwd = (TextView) findViewById(R.id.reset_pwd);
		mResetPwd.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering from here stores the new user (RegistStep3Activity), who is then signed in.
		if (CacheUtil.getUser() != null) {
			setResult(1);
			finish();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login:
				hideSoftKeyboard();
				String phoneNo = mPhoneNumber.getText().toString().trim();
				// Only the length is checked, so any 11 characters left after trimming pass, for
				// example an 11-digit string with spaces around it.
				if (phoneNo.length() != 11) {
					ToastUtil.showToastLong(getString(R.string.toast_input_phoneno_error));
					return;
				}
				String password = mPassword.getText().toString().trim();
				if ("".equals(password)) {
					ToastUtil.showToastLong(getString(R.string.toast_input_password_null));
					return;
				}
				// find() accepts the password if any part of it matches REGEX_PASSWORD, so the
				// whole text must match only if the pattern itself is anchored.
				mPattern = Pattern.compile(ConstantUtil.REGEX_PASSWORD);
				mMatcher = mPattern.matcher(password);
				if (!mMatcher.find()) {
					ToastUtil.showToastLong(getString(R.string.toast_input_password_error));
					return;
				}
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject obj = new JSONObject();
					obj.put("code", 2001);
					obj.put("mobile", phoneNo);
					// The password goes out as its MD5.MD5Encode hash, not as typed.
					obj.put("password", MD5.MD5Encode(password));
					params.put("info", obj.toString());
					requestPostAsyncRequest(1, getString(R.string.progress_login), "http://i.carnews.example/api/v1/mobile.php", params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.register:
				// mIntent is reused for both links, and this screen stays open, so coming back
				// from registration runs the check in onResume.
				mIntent = new Intent(mContext, RegistStep1Activity.class);
				startActivity(mIntent);
				break;
			case R.id.reset_pwd:
				mIntent = new Intent(mContext, ResetPwd1Activity.class);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		if (message.what == 1) {
			User user;
			HashMap<String, String> carParams = new HashMap<String, String>();
			try {
				// id, nickname, mobile and token are read with get* and throw JSONException when
				// missing, which ends the login with an error_data toast. The other fields use
				// opt* defaults.
				JSONObject dataObj = new JSONObject(message.result);
				// Unset area ids are 0 and an unknown sex -1, as UserDao stores them.
				user = new User(dataObj.getInt("id")
						, dataObj.getString("nickname")
						, dataObj.getString("mobile")
						, dataObj.optInt("provinceId", 0)
						, dataObj.optInt("cityId", 0)
						, dataObj.optInt("districtId", 0)
						, dataObj.optInt("gender", -1)
						, dataObj.optString("birthday", "null")
						, dataObj.getString("token")
						, dataObj.optString("face", ""), 0);
				// Built inside the same try because put can throw JSONException. user is assigned
				// before any return in the catch, so the code below always has one.
				JSONObject carObj = new JSONObject();
				carObj.put("code", 2020);
				carObj.put("token", user.getToken());
				carParams.put("info", carObj.toString());
			} catch (JSONException e) {
				ToastUtil.showToastLong(R.string.error_data);
				e.printStackTrace();
				return;
			}
			// The user is saved to the database and set in the cache before the sync starts and
			// before the screen closes.
			UserDao.getInstance().save(user);
			CacheUtil.setUser(user);
			// 同步收藏和对比车型
			startService(new Intent(mContext, SyncStoreService.class));
			// Runs in the background and is not waited for, because the screen finishes right
			// after.
			new UpdateCarAsyTask(2, 1, "http://app.carportal.example/v1.1/", carParams, mContext).execute();
			// Result 1 tells the caller, through onActivityResult, that a user is now signed in.
			setResult(1);
			finish();
			overridePendingTransition(0, R.anim.right_out);
		} else {
			// On failure the screen stays open with the server's error so the user can retry.
			ToastUtil.showToastLong(message.error);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This slide-out pairs with the right_in used on entry.
		overridePendingTransition(0, R.anim.right_out);
	}
}
