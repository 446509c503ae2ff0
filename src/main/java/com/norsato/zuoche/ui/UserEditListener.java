package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;

/**
 * Exits the edit screen on confirm. Cancel does nothing.
 */
class UserEditListener implements AlertDialogListener {
    final UserEditActivity userEditActivity;

    UserEditListener(UserEditActivity userEditActivity) {
        this.userEditActivity = userEditActivity;
    }

    @Override
    public void onConfirm() {
        userEditActivity.exit();
    }

    @Override
    public void onCancel() {
    }
}
