package com.norsato.ui.myview;

import android.app.Dialog;

/**
 * Told when the user backs out of a cancelable LoadingDialog.
 */
public interface DialogCancelCallback {
    void onDialogCancel(Dialog dialog);
}
