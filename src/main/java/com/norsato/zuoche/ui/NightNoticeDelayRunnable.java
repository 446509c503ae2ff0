package com.norsato.zuoche.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norsato.R;

/**
 * Fades out and hides the night-plan notice once its 6 s delay has passed.
 */
class NightNoticeDelayRunnable implements Runnable {
    final PlanListActivity activity;

    NightNoticeDelayRunnable(PlanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Animation ani = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        activity.noticeView.startAnimation(ani);
        activity.hideViews(activity.noticeView);
    }
}
