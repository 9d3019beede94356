/*
 * Starts a password reset. After an 11-character check it asks for confirmation in a dialog that
 * shows the number, and only the dialog's confirm button posts the number with tag "reset". A
 * successful reply opens ResetPwd2Activity with the number and the raw reply text, then closes
 * this screen.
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
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.dialog.AlertDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwd1Activity extends BaseNetWorkActivity {

	private EditText mPhoneNumber;
	private Button mNextButton;

	private Intent mIntent;
	private AlertDialog mAlertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.right_in, 0);
		setContentView(R.layout.resetpwd1);
		PageName = ConstantUtil.ResetPwd_Step1;
		initTitleBarWithStringBtn(getString(R.string.text_reset_pwd), null);
		
		initUI();
	}

	
	private void initUI() {
		mPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mNextButton = (Button)findViewById(R.id.next);
		mNextButton.setOnClickListener(mOnClickListener);
		
	}



	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next:
				hideSoftKeyboard();
				
				// Declared final so the confirm listener can capture it.
				final String phoneNumber = mPhoneNumber.getText().toString().trim();
            	
				if(phoneNumber.length() != 11){
					ToastUtil.showToastLong(getString(R.string.toast_input_phoneno_error));
					return;
				}
				
				// Each tap builds a new dialog into mAlertDialog, and the confirm handler
				// dismisses whatever that field holds when it runs.
				mAlertDialog = new AlertDialog(mContext, null,
						String.format(getString(R.string.dialog_question_send_validatecode), phoneNumber));
				mAlertDialog.setRightButton(getString(R.string.dialog_confirm), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							JSONObject obj = new JSONObject();
							obj.put("code", 1004);
							obj.put("mobile", phoneNumber);
							obj.put("tag", "reset");
							params.put("info", obj.toString());
							requestPostAsyncRequest(1, getString(R.string.progress_get_validatecode), "http://i.carnews.example/api/v1/mobile.php", params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try, so the dialog closes even if building the JSON
						// threw.
						mAlertDialog.dismiss();
					}
				});
				mAlertDialog.show();
				break;
			default:
				break;
			}
			
		}
	};
		
	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		
		if(message.what == 1){
			mIntent = new Intent(mContext, ResetPwd2Activity.class);
        	// The number is read from the field again at reply time instead of reusing the value
        	// that was sent, so an edit made while the request ran is what gets passed on.
        	mIntent.putExtra(ConstantUtil.INTENT_PARAM_PHONENO, mPhoneNumber.getText().toString().trim());
        	// message.result is forwarded unparsed for ResetPwd2Activity to read.
        	mIntent.putExtra(ConstantUtil.INTENT_INFO1, message.result);
        	mContext.startActivity(mIntent);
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
