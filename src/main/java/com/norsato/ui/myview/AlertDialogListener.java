/*
 * Receives AlertDialogHelper's confirm or cancel click, before the dialog closes.
 */
package com.norsato.ui.myview;

public interface AlertDialogListener {
    void onConfirm();
    void onCancel();
}
