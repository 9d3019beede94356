/*
 * Builds a cancel-or-act dialog. The constructor stores the title and body, and setRightButton
 * stores the right button's label and handler. onCreate reads those fields once to pick a layout,
 * fill the texts and size the window to a fixed share of the screen width.
 */
package com.cylatra.autonews.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;

public class AlertDialog extends Dialog {
    private String titleStr;
    private String contentStr;
    private String btnRightText;
    private View.OnClickListener btnRightClickListener;

    public AlertDialog(Context context, String title, String content) {
        super(context, R.style.common_dialog);
        titleStr = title;
        contentStr = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null title selects the layout without a title view, so findViewById(R.id.title) is
        // only used where that view exists.
        if (titleStr != null) {
            setContentView(R.layout.dialog_alert_with_title);
            final TextView title = (TextView) findViewById(R.id.title);
            title.setText(titleStr);
        } else {
            setContentView(R.layout.dialog_alert_no_title);
        }

        TextView content = (TextView) findViewById(R.id.content);
        content.setText(contentStr);

        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setText(R.string.dialog_cancle);
        // The left button always just dismisses; the right button gets only the caller's listener,
        // so closing the dialog from that side is up to that listener.
        btn_left.setOnClickListener(dismissOnClickListener);

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(btnRightText);
        btn_right.setOnClickListener(btnRightClickListener);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (DeviceUtil.SCREEN_WIDTH * ConstantUtil.DIALOG_WIDTH);
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
    }

    private View.OnClickListener dismissOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Must be called before the dialog is first shown, because onCreate copies these values into
     * the button then and does not read them again.
     */
    public void setRightButton(String buttonText, View.OnClickListener listener) {
        btnRightText = buttonText;
        btnRightClickListener = listener;
    }
}
