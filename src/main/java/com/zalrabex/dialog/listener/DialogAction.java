package com.zalrabex.dialog.listener;

/**
 * What a dialog's buttons do: override the ones needed.
 */
public abstract class DialogAction {
    /** The confirming (right or only) button. */
    public void onConfirm() {
    }

    /** The cancelling (left) button. */
    public void onCancel() {
    }
}
