/*
 * Shows a ProgressWheel in a dialog that closes on an outside touch and calls resetCount on the
 * wheel whenever the dialog is dismissed.
 */
package com.cylatra.autonews.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cylatra.autonews.R;

public class MaterialProgressDialog extends Dialog {
    private ProgressWheel progressWheel;

    public MaterialProgressDialog(Context context) {
        super(context, R.style.common_dialog_interest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_material_progress);
        this.progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        setCanceledOnTouchOutside(true);

        // Registered in onCreate after progressWheel is looked up, so this listener never calls
        // resetProgressWhell before the wheel field is set.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetProgressWhell();
            }
        });
    }

    protected void resetProgressWhell() {
        progressWheel.resetCount();
    }
}
