/*
 * Second step of a password reset: shows the phone number passed in by the previous screen, lets
 * the user request a new verification code, and submits the code they enter. A 60-second
 * CountDownTimer hides the resend button while it runs. Its onFinish and the resend click both set
 * mResendStatus and call refrushResendStatus, which chooses whether the button or the countdown
 * label is visible and restarts the timer when needed. Both server calls go through
 * requestPostAsyncRequest with request codes 1 and 2, and networkCallBack branches on those codes.
 * A verified code returns a temporary token, which is passed to ResetPwd3Activity together with
 * the phone number.
 */
package com.cylatra.autonews.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwd2Activity extends BaseNetWorkActivity {

	private Intent mIntent;
	private String mPhoneNumber;
	private TextView mPhoneNumberView;
	private EditText mValidateCode;
	private Button mNextButton,mResendButton;
	private TextView mResendTips;
	/**
	 * True while the resend button is shown; false while the countdown label is shown and the
	 * timer runs.
	 */
	private boolean mResendStatus;
	/**
	 * Countdown length in milliseconds (60000); the timer ticks once every 1000 ms.
	 */
	private int mCountDown = 60 * 1000;

	private CountDownTimer mCountDownTimer = new CountDownTimer(mCountDown,
			1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds remaining: at 45300 ms left, 45300 / 1000 is 45, so the label
			// reads (45) followed by the resend text.
			mResendTips.setText("("
					+ ((int) Math.rint(millisUntilFinished / 1000)) + ")后"
					+ getString(R.string.text_validate_resend));
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the resend button becomes available again.
			mResendStatus = true;
			refrushResendStatus();
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.resend:
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject obj = new JSONObject();
					obj.put("code", 1004);
					obj.put("mobile", mPhoneNumber);
					obj.put("tag", "reset");
					params.put("info", obj.toString());
					// Request code 1 sends the reply to the first case of networkCallBack, which
					// only reports success or the error text.
					requestPostAsyncRequest(
							1,
							getString(R.string.progress_get_validatecode),
							"https://i.autonews.example/api/v1/mobile.php", params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The countdown restarts after every resend click, even when building the JSON
				// threw and no request was sent.
				mResendStatus = false;
				refrushResendStatus();
				break;

			case R.id.next:
				hideSoftKeyboard();
				String validateCode = mValidateCode.getText().toString().trim();
				// A code shorter than 6 characters after trimming is rejected here and never sent;
				// a longer code is sent unchanged.
				if (validateCode.length() < 6) {
					ToastUtil.showToastLong(getResources().getString(
							R.string.toast_input_validate_error));
					break;
				}
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject obj = new JSONObject();
					obj.put("code", 1005);
					obj.put("mobile", mPhoneNumber);
					obj.put("valiCode", validateCode);
					params.put("info", obj.toString());
					// Request code 2 leads to the branch that reads tempToken and opens the next
					// step.
					requestPostAsyncRequest(
							2,
							getString(R.string.progress_verify_validatecode),
							"https://i.autonews.example/api/v1/mobile.php", params);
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
		setContentView(R.layout.resetpwd2);
		PageName = ConstantUtil.ResetPwd_Step2;
		// 初始化界面titlebar
		initTitleBarWithImgBtn(getString(R.string.reset_pwd), null);
		mPhoneNumber = getIntent().getStringExtra(ConstantUtil.INTENT_PARAM_PHONENO);
		initUI();
	}

	private void initUI() {
		mPhoneNumberView = (TextView) findViewById(R.id.phone_number);
		mPhoneNumberView.setText(mPhoneNumber);
		mValidateCode = (EditText) findViewById(R.id.validate_code);
		mNextButton = (Button) findViewById(R.id.next);
		mNextButton.setOnClickListener(mOnClickListener);
		mResendTips = (TextView)findViewById(R.id.resend_tips);
		mResendButton = (Button) findViewById(R.id.resend);
		mResendButton.setOnClickListener(mOnClickListener);
		// Starting with false hides the resend button and starts the countdown when the screen
		// opens, so resending is possible only after the first 60 seconds.
		mResendStatus = false;
		refrushResendStatus();
	}

	private void refrushResendStatus() {
		if (mResendStatus) {
			mResendButton.setVisibility(View.VISIBLE);
			mResendTips.setVisibility(View.GONE);
		} else {
			mResendButton.setVisibility(View.GONE);
			mResendTips.setVisibility(View.VISIBLE);
			mCountDownTimer.start();
		}

	}

	@Override
	public void onBackPressed() {
		// Cancelling first stops onTick and onFinish from updating views after the screen is left.
		mCountDownTimer.cancel();
		super.onBackPressed();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		switch (message.requestCode) {
		case 1:
			if (message.what == 1) {
				ToastUtil.showToastLong(getString(R.string.text_validate_tips_before) + mPhoneNumber);
			} else {
				ToastUtil.showToastLong(message.error);
			}
			break;
		case 2:
			if (message.what == 1) {
				// 获取成功
				try {
					// A result without tempToken throws JSONException, which shows the data error
					// toast and keeps the user on this screen.
					JSONObject dataObj = new JSONObject(message.result);
					mIntent = new Intent(mContext, ResetPwd3Activity.class);
					mIntent.putExtra(ConstantUtil.INTENT_PARAM_PHONENO, mPhoneNumber);
					mIntent.putExtra(ConstantUtil.INTENT_PARAM_TOKEN, dataObj.getString("tempToken"));
					startActivity(mIntent);
					// This step is closed, so going back from the next screen does not return to
					// code entry.
					finish();
					overridePendingTransition(0, R.anim.right_out);
				} catch (JSONException e) {
					ToastUtil.showToastLong(R.string.error_data);
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToastLong(message.error);
			}
			break;
		default:
			break;
		}

	}
}
