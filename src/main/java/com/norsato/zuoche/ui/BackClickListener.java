package com.norsato.zuoche.ui;

import android.view.View;

/**
 * The header's back button on the privacy screen: leaves the screen.
 */
class BackClickListener implements View.OnClickListener {
    final AppPrivacyActivity activity;

    BackClickListener(AppPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
