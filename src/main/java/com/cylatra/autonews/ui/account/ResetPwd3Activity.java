/*
 * Final step of a password reset: takes the new password twice, checks it on the device, and sends
 * it with the phone number and the temporary token that ResetPwd2Activity put into the intent.
 * Validation stops at the first failing check and shows a toast. Only when every check passes does
 * it post a request with code 2071 and the MD5 digest of the password. networkCallBack closes the
 * screen on success and otherwise shows the server's error, leaving the fields in place so the
 * user can try again.
 */
package com.cylatra.autonews.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MD5;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwd3Activity extends BaseNetWorkActivity {

	private String mPhoneNumber,mToken;
	private EditText mResetPassword,mResetPasswordAgain;
	private Button mSubmitButton;
	private Pattern mPattern; // 正则表达式
	private Matcher mMatcher;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				hideSoftKeyboard();
				String resetPassword = mResetPassword.getText().toString().trim();
				// Checks run in this order: empty input, then the password pattern, then equality
				// with the second field. Both fields are trimmed before they are compared.
				if ("".equals(resetPassword)) {
					ToastUtil.showToastLong(getString(R.string.toast_input_password_null));
					break;
				}
				// The pattern is compiled again on every submit click and kept in a field only
				// until the next click.
				mPattern = Pattern.compile(ConstantUtil.REGEX_PASSWORD);
				mMatcher = mPattern.matcher(resetPassword);
				// find() accepts a match anywhere in the input unless REGEX_PASSWORD itself is
				// anchored.
				if (!mMatcher.find()) {
					ToastUtil.showToastLong(getString(R.string.toast_input_password_error));
					break;
				}
				String resetPasswordAgain = mResetPasswordAgain.getText().toString().trim();
				if (!resetPassword.equals(resetPasswordAgain)) {
					ToastUtil.showToastLong(getString(R.string.toast_input_password_again));
					break;
				}
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject obj = new JSONObject();
					obj.put("code", 2071);
					obj.put("mobile", mPhoneNumber);
					obj.put("tempToken", mToken);
					// Only the MD5 digest of the trimmed password goes into the request; the plain
					// text is not included.
					obj.put("newPwd", MD5.MD5Encode(resetPassword));
					params.put("info", obj.toString());
					// Request code 1 is the only request this screen makes, so networkCallBack
					// does not check requestCode.
					requestPostAsyncRequest(1, getString(R.string.progress_submit), "https://i.autonews.example/api/v1/mobile.php", params);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.right_in, 0);
		setContentView(R.layout.resetpwd3);
		PageName = ConstantUtil.ResetPwd_Step3;
		// 初始化界面titlebar
		initTitleBarWithImgBtn(getString(R.string.text_reset_pwd), null);
		Intent data = getIntent();
		mPhoneNumber = data.getStringExtra(ConstantUtil.INTENT_PARAM_PHONENO);
		mToken = data.getStringExtra(ConstantUtil.INTENT_PARAM_TOKEN);
		initUI();
	}

	private void initUI() {
		mResetPassword = (EditText) findViewById(R.id.reset_password);
		mResetPasswordAgain = (EditText) findViewById(R.id.reset_password_again);
		mSubmitButton = (Button) findViewById(R.id.submit);
		mSubmitButton.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// what == 1 means success; any other value shows the server's error text and keeps the
		// screen open for another try.
		if (message.what == 1) {
			ToastUtil.showToastLong(R.string.text_reset_pwd_success);
			finish();
			overridePendingTransition(0, R.anim.right_out);
		} else {
			ToastUtil.showToastLong(message.error);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}

}
