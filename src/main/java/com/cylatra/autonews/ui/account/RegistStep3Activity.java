/*
 * Completes registration: it takes the mobile number and temporary token from the intent, checks
 * the nickname and password, and posts them with the password passed through MD5.MD5Encode. On
 * success it stores a User built from the reply's id and token through UserDao, then closes. The
 * single post uses request code 1, and networkCallBack reads only message.what, so every reply is
 * handled as this request's.
 */
package com.cylatra.autonews.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.UserDao;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MD5;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistStep3Activity extends BaseNetWorkActivity {

	private EditText mNickname;
	private EditText mPassword;
	private Button mSubmitButton;
	private String mPhoneNumber;
	private String mToken;
	
	/**
	 * Set on every submit and used only within that click.
	 */
	private Pattern mPattern;
	private Matcher mMatcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.right_in, 0);
		setContentView(R.layout.account_register_step2);
		PageName = ConstantUtil.Register_Step2;
		Intent data = getIntent();
		mPhoneNumber = data.getStringExtra(ConstantUtil.INTENT_PARAM_PHONENO);
		mToken = data.getStringExtra(ConstantUtil.INTENT_PARAM_TOKEN);
		initTitleBarWithImgBtn(getString(R.string.text_set_password), null);
		
		initUI();
	}

	private void initUI() {
		mNickname = (EditText)findViewById(R.id.nickname);
		mPassword = (EditText) findViewById(R.id.password);
		mSubmitButton = (Button)findViewById(R.id.submit);
		mSubmitButton.setOnClickListener(mOnClickListener);
		
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				hideSoftKeyboard();
				String nickname = mNickname.getText().toString().trim();
				// Length is counted after trimming, so 4 to 12 characters inclusive pass. For
				// example, "ab" fails and "abcd" passes.
				if(nickname.length() < 4 || nickname.length() > 12){
					ToastUtil.showToastLong(getString(R.string.toast_input_nickname_error));
					return;
				}
				String password = mPassword.getText().toString().trim();
				if("".equals(password)){
					ToastUtil.showToastLong(getString(R.string.toast_input_password_null));
					return;
				}
				// find() succeeds if any part of the password matches REGEX_PASSWORD, so the whole
				// string is tested only when the pattern itself is anchored.
				mPattern=Pattern.compile(ConstantUtil.REGEX_PASSWORD);
				mMatcher=mPattern.matcher(password);
				if(!mMatcher.find()){
					ToastUtil.showToastLong(getString(R.string.toast_input_password_error));
					return;
				}
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject obj = new JSONObject();
					obj.put("code", 2013);
					obj.put("mobile", mPhoneNumber);
					obj.put("nickname", nickname);
					// Only the MD5.MD5Encode output is put in the request; the typed text is not.
					obj.put("password", MD5.MD5Encode(password));
					obj.put("tempToken", mToken);
					params.put("info", obj.toString());
					requestPostAsyncRequest(1, getString(R.string.progress_regist), "https://i.carnews.example/api/v1/mobile.php", params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		
		if(message.what == 1){
			try {
				JSONObject dataObj = new JSONObject(message.result);
				// The nickname is read from the field again when the reply arrives, so it is
				// whatever the field holds at that moment.
				String nickname = mNickname.getText().toString().trim();
				// The values after the token are fixed starting values, and their order must match
				// the User constructor's parameters.
				UserDao.getInstance().save(new User(dataObj.getInt("id")
						, nickname
						, mPhoneNumber, 0, 0, 0, -1, "null"
						, dataObj.getString("token"), "", 0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// finish comes after the try, so with what == 1 the screen closes even when the reply
			// cannot be parsed and no user is saved.
			finish();
			overridePendingTransition(0, R.anim.right_out);
		}else{
			ToastUtil.showToastLong(message.error);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}
}
