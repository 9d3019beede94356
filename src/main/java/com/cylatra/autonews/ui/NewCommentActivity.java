/*
 * Lets the user write a reply to a document, optionally prefilled from a draft, and posts it. The
 * launching intent supplies the draft text, docId and parentId. The send button posts these with
 * the user's token as one JSON string under the "info" parameter. When networkCallBack reports
 * success, it builds a CommentBean from the reply's id and time. It then sends that bean both as a
 * local broadcast under COMMENT_SU_BROADCASR and as the activity result, and closes.
 */
package com.cylatra.autonews.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.CommentBean;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommentActivity extends BaseNetWorkActivity {
    private EditText commentView = null;
    /**
     * Draft text from the "comment" extra, shown in the editor when the screen opens.
     */
    private String commentTemp = "";
    private Button sendButton = null;
    private int docId = 0;
    /**
     * Both ids default to 0 when the launching intent lacks the extra.
     */
    private int parentId = 0;

    public static final int COMMENT_SUCCESS = 1;
    public static final int COMMENT_CANCLE = 2;

    public static final String COMMENT_SU_BROADCASR = "comment_su";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        PageName = ConstantUtil.INPUT;
        commentTemp = getIntent().getStringExtra("comment");
        parentId = getIntent().getIntExtra("parentId", 0);
        docId = getIntent().getIntExtra("docId", 0);
        initUI();
    }

    public void initUI() {
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setBackgroundResource(R.drawable.pin_26);
        commentView = (EditText) findViewById(R.id.comment);
        // Caps input at 500 characters; longer pasted text is cut by the filter.
        commentView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                500) });
        commentView.setText(commentTemp);
        commentView.setFocusable(true);
        commentView.setFocusableInTouchMode(true);
        commentView.requestFocus();
        // The initial enabled state is set here because the watcher below is attached after
        // setText, so it does not fire for the draft.
        if (commentView.getText().toString().equals("")) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }

        commentView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Only the button background follows the text here; enabling and disabling happen
                // in afterTextChanged.
                if (s != null && s.length() > 0) {
                    sendButton.setBackgroundResource(R.drawable.pin_28);
                } else {
                    sendButton.setBackgroundResource(R.drawable.pin_26);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        // 发送
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String comment = commentView.getText().toString();
                    // Text made only of whitespace is rejected with a toast, even though the
                    // button is enabled for any non-empty text.
                    if (TextUtils.isEmpty(comment)
                            || comment.trim().length() == 0) {
                        ToastUtil.showToastShort(R.string.msg_null);
                        return;
                    }
                    HashMap<String, String> paramsJson = new HashMap<String, String>();
                    JSONObject mJson = new JSONObject();
                    mJson.put("code", 1211);
                    mJson.put("parentId", parentId);
                    mJson.put("docId", docId);
                    mJson.put("content", commentView.getText().toString());
                    mJson.put("token", CacheUtil.getUser().getToken());
                    // The whole request is one JSON string under the "info" form field. The
                    // untrimmed editor text is what gets sent.
                    paramsJson.put("info", mJson.toString());
                    // Request code 1 with an upload progress message; the reply arrives in
                    // networkCallBack.
                    requestPostAsyncRequest(1,
                            getString(R.string.progress_upload), "https://app.news-api.example/v1.1/",
                            paramsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
        // Tapping the view_tmp area closes the screen without sending.
        findViewById(R.id.view_tmp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        InputMethodManager inputManager = (InputMethodManager) commentView
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard at once so the user can type without first tapping the field.
        inputManager.showSoftInput(commentView, 0);
    }

    @Override
    protected void networkCallBack(AsyncTaskMessage msg) {
        if (msg.what == 1) {
            ToastUtil.showToastShort(R.string.comment_su);
            CommentBean commentBean = null;
            try {
                JSONObject result = new JSONObject(msg.result);
                // The reply supplies id and time, the author name and face come from the cached
                // user, and the text is reread from the editor. If parsing throws, commentBean
                // stays null and the broadcast below still goes out with it.
                commentBean = new CommentBean(result.getInt("id"), docId,
                        CacheUtil.getUser().getNickname(), CacheUtil.getUser()
                                .getFace(), commentView.getText().toString(),
                        0, result.getInt("time"), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(COMMENT_SU_BROADCASR);
            intent.putExtra("bean", commentBean);
            intent.putExtra("count", -100);
            intent.putExtra("original",
                    getIntent().getStringExtra("original"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);// 发送广播
            // The same intent is both broadcast and returned. This lets a broadcast listener or
            // the caller pick up the new bean and the "original" extra passed through from the
            // launching intent.
            setResult(COMMENT_SUCCESS, intent);
            finish();
        } else {
            ToastUtil.showToastLong(msg.error);
        }
    }

}
