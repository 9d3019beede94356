/*
 * Shows a message with one confirm button that closes the dialog and then runs an optional caller
 * listener; the layout is set in the constructor and wired up in onCreate.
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

public class ConfirmDialog extends Dialog {
    private Button btn_confirm;
    private View.OnClickListener clickListener;
    private String contentStr;

    public ConfirmDialog(Context context, String content) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_confirm);
        contentStr = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView content = (TextView) findViewById(R.id.content);
        content.setText(contentStr);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // Dismisses before calling the listener, so the listener runs while the dialog is already
        // closing; with a null listener the button only closes it.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (DeviceUtil.SCREEN_WIDTH * ConstantUtil.DIALOG_WIDTH);
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
    }

    /**
     * The field is read at click time, so this can be set before or after the dialog is shown.
     */
    public void setOnButtonClick(View.OnClickListener listener) {
        clickListener = listener;
    }
}
