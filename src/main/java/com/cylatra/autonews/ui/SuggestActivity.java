/*
 * Takes the feedback text, wraps it in a JSON object and posts that through the base class's async
 * POST under request code 1; networkCallBack then gets the outcome, showing the server's text and
 * closing on success, or showing the error and staying open so the user can try again. Entry uses
 * open_next/close_main, and both ways out use open_main/close_next.
 */
package com.cylatra.autonews.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantNetUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: a text box and a send button; the text goes to the server (2002) with the signed-in
 * user's token when there is one, and the server's reply is shown before the screen closes.
 */
public class SuggestActivity extends BaseNetWorkActivity {
	private EditText mContent;
	private Button mSendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
		setContentView(R.layout.suggest);
		PageName = ConstantUtil.Suggest;
		initTitleBarWithImgBtn(getString(R.string.suggest_feedback), null);

		mContent = (EditText) findViewById(R.id.content);
		mSendButton = (Button) findViewById(R.id.send);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				String content = mContent.getText().toString();
				// Whitespace-only text is refused as well as empty text, so "   " shows the
				// msg_null toast and nothing is sent.
				if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
					ToastUtil.showToastShort(R.string.msg_null);
					return;
				}
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					JSONObject obj = new JSONObject();
					obj.put("code", 2002);
					obj.put("content", content);
					// With no signed-in user the token key is left out and the feedback is still
					// sent.
					if (CacheUtil.getUser() != null) {
						obj.put("token", CacheUtil.getUser().getToken());
					}
					// The whole JSON object travels as one string under the form field "info".
					params.put("info", obj.toString());
					requestPostAsyncRequest(1, getString(R.string.progress_submit), ConstantNetUtil.URL_TEMP_TEST, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void networkCallBack(AsyncTaskMessage message) {
		// Only what == 1 counts as success, and then the reply text in result is shown as it came.
		if (message.what == 1) {
			ToastUtil.showToastShort(message.result);
			finish();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
		} else {
			ToastUtil.showToastLong(message.error);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so this animation replaces the default one for the closing screen.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}
}
