/*
 * Click handler for a back button: it runs the activity's normal back handling, then calls its
 * onResumeHook.
 */
package com.norsato.zuoche.ui.base;

import android.view.View;

class BackClickListener implements View.OnClickListener{
    final BaseActivity activity;
    BackClickListener(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
        activity.onResumeHook();
    }
}
