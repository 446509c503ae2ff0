package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;

/**
 * Logs out and closes the edit screen on confirm. Cancel does nothing.
 */
class UserEditListener implements AlertDialogListener {
    final UserEditActivity userEditActivity;

    UserEditListener(UserEditActivity userEditActivity) {
        this.userEditActivity = userEditActivity;
    }

    @Override
    public void onConfirm() {
        userEditActivity.logoutAndFinish();
    }

    @Override
    public void onCancel() {
    }
}
