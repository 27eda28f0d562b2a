/*
 * Collects the message and button texts into an arguments Bundle through the nested builder and
 * keeps the callback apart. show() then creates the fragment, hands it both and adds it to the
 * FragmentManager. When the view is created, the texts are read back from the arguments. Each
 * button dismisses the dialog before it tells the callback, and the negative one calls onCancel.
 */
package com.zalrabex.read.view.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalrabex.dialog.listener.DialogAction;
import com.zalrabex.read.R;

/**
 * A confirmation dialog with a header image, a message and two buttons; the positive one calls
 * the callback's onConfirm.
 */
public class HeaderImgDialog extends DialogFragment {

    /**
     * These argument keys are shared by the builder's setters and onCreateView, so a text appears
     * only when both sides use the same key.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_POSITIVE = "positive";

    /**
     * Only the builder sets this, and it is never stored in the arguments. A dialog that the
     * FragmentManager recreates by itself therefore has no callback, and its buttons only dismiss.
     */
    private DialogAction callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title bar has to be removed before the dialog's content is set. getDialog() is
            // null when the fragment is shown as an ordinary embedded view.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_header_img, container, false);
        // Without arguments every lookup gives null, and the TextViews then show empty text.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.header_dialog_message)).setText(args.getString(KEY_MESSAGE));
        TextView negative = view.findViewById(R.id.header_dialog_negative);
        negative.setText(args.getString(KEY_NEGATIVE));
        negative.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
        TextView positive = view.findViewById(R.id.header_dialog_positive);
        positive.setText(args.getString(KEY_POSITIVE));
        positive.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        return view;
    }

    public static class HeaderImgDialogBuilder {
        private final FragmentManager fm;
        private final Bundle args = new Bundle();
        private DialogAction callback;

        public HeaderImgDialogBuilder(FragmentManager fm) {
            this.fm = fm;
        }

        public HeaderImgDialogBuilder setMessage(String message) {
            args.putString(KEY_MESSAGE, message);
            return this;
        }

        public HeaderImgDialogBuilder setNegativeText(String text) {
            args.putString(KEY_NEGATIVE, text);
            return this;
        }

        public HeaderImgDialogBuilder setPositiveText(String text) {
            args.putString(KEY_POSITIVE, text);
            return this;
        }

        public HeaderImgDialogBuilder setCallback(DialogAction callback) {
            this.callback = callback;
            return this;
        }

        public HeaderImgDialog show() {
            HeaderImgDialog dialog = new HeaderImgDialog();
            dialog.setArguments(args);
            dialog.callback = callback;
            dialog.show(fm, "header_img_dialog");
            return dialog;
        }
    }
}
