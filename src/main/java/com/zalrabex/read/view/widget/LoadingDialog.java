/*
 * Shows a spinner with a message. setMessage works before or after the dialog is created, because
 * the text is kept in a field and copied into the view once the view exists.
 */
package com.zalrabex.read.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.zalrabex.dialog.BaseDialog;
import com.zalrabex.read.R;

/**
 * The loading dialog: a spinner and a message. Fades, width scale and cancelling come from
 * BaseDialog and Dialog.
 */
public class LoadingDialog extends BaseDialog<LoadingDialog> {
    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        if (getWindow() != null) {
            // With a transparent window background, only the layout's own shape is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        messageView = findViewById(R.id.loading_message);
        // Applies a message that was set before onCreate, while messageView was still null.
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
