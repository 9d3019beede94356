/*
 * Handles a code-entry step for a mobile number passed in the intent. The resend countdown starts
 * as soon as the screen opens, the next button posts the number with the typed code, and a
 * successful reply opens RegistStep3Activity with the number and the tempToken from the reply.
 * Request codes 1 (resend) and 2 (verify) tie each post to its case in networkCallBack. The
 * stauts_resend flag and refrushBtnResend decide whether the resend button or the countdown label
 * is visible, and each switch to the label starts the timer again.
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
import com.cylatra.autonews.utils.MyLogUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步
 */
public class RegistStep2Activity extends BaseNetWorkActivity{

	private String phoneno;
	private EditText validateCode;
	private TextView resend_tips;
	private Button btn_resend;
	private Button btn_next;
	private boolean stauts_resend;
	/**
	 * Twenty seconds in milliseconds. It is declared above mCountDownTimer because that field's
	 * initializer reads it.
	 */
	private int countDown = 20*1000;
	private TextView tv_phone = null;
	private CountDownTimer mCountDownTimer = new CountDownTimer(countDown, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			MyLogUtil.i("millisUntilFinished = " + millisUntilFinished);
			// Whole seconds left by integer division, so 19,400 ms shows as 19.
			resend_tips.setText("(" + (int)Math.rint((millisUntilFinished/1000)) + ")" + getString(R.string.text_validate_resend));
		}
		@Override
		public void onFinish() {
			stauts_resend = true;
			refrushBtnResend();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_step2);
		initTitleBarWithImgBtn(getString(R.string.regist), null);
		// The number is used as given; nothing on this screen checks its length before it is sent.
		phoneno = getIntent().getStringExtra(ConstantUtil.INTENT_PARAM_PHONENO);
		initUI();
	}
	/**
	 * 初始化界面
	 */
	private void initUI() {
		validateCode = (EditText) findViewById(R.id.validateCode);
		resend_tips = (TextView) findViewById(R.id.resend_tips);
		btn_resend = (Button) findViewById(R.id.btn_resend);
		btn_resend.setOnClickListener(mOnClickListener);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(mOnClickListener);
		
		// Starting with false hides the resend button and starts the countdown at once, so the
		// button stays hidden for the first 20 seconds.
		stauts_resend = false;
		refrushBtnResend();
	}
	/**
	 * 更新按钮
	 */
	private void refrushBtnResend() {
		if (stauts_resend) {
			btn_resend.setVisibility(View.VISIBLE);
			resend_tips.setVisibility(View.GONE);
		} else {
			btn_resend.setVisibility(View.GONE);
			resend_tips.setVisibility(View.VISIBLE);
			mCountDownTimer.start();
		}
	}
	/**
	 * 按钮事件监听
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				String code = validateCode.getText().toString().trim();
				// Codes shorter than six characters stop here with a toast. The request below
				// reads and trims the field again, which yields the same text as code.
				if(code.length() < 6){
					ToastUtil.showToastLong(getResources().getString(R.string.toast_input_validate_error));
				}else{
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						JSONObject obj = new JSONObject();
						obj.put("code", 1005);
						obj.put("mobile", phoneno);
						obj.put("valiCode", validateCode.getText().toString().trim());
						params.put("info", obj.toString());
						requestPostAsyncRequest(2, getString(R.string.progress_verify_validatecode), "https://i.carnews.example/api/v1/mobile.php", params);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_resend:
				// Resend posts the same number again with tag "register" and skips the length
				// check. Success restarts the countdown through networkCallBack.
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject obj = new JSONObject();
					obj.put("code", 1004);
					obj.put("mobile", phoneno);
					obj.put("tag", "register");
					params.put("info", obj.toString());
					requestPostAsyncRequest(1, getString(R.string.progress_get_validatecode), "https://i.carnews.example/api/v1/mobile.php", params);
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
	public void onBackPressed() {
		// Cancels the timer so no tick runs against the closed screen.
		mCountDownTimer.cancel();
		super.onBackPressed();
	}
	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		switch (message.requestCode) {
			case 1://获取注册验证码
				if(message.what == 1){
					ToastUtil.showToastLong(getString(R.string.text_validate_tips_before) + phoneno);
					stauts_resend = false;
					refrushBtnResend();
				}else{
					ToastUtil.showToastLong(message.error);
				}
				break;
			case 2://验证注册验证码
				if(message.what == 1){
					try {
						// If tempToken is missing from the reply, a JSONException is thrown and
						// this screen stays open with the data error toast.
						JSONObject dataObj = new JSONObject(message.result);
						Intent intent = new Intent(mContext, RegistStep3Activity.class);
						intent.putExtra(ConstantUtil.INTENT_PARAM_PHONENO, phoneno);
						intent.putExtra(ConstantUtil.INTENT_PARAM_TOKEN, dataObj.getString("tempToken"));
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						ToastUtil.showToastLong(R.string.error_data);
						e.printStackTrace();
					}
				}else{
					ToastUtil.showToastLong(message.error);
				}
				break;
			default:
				break;
		}
	}

}
