/*
 * Hides the plan list's notice view when run; it keeps no state, so one instance can be reused.
 */
package com.norsato.zuoche.ui;

class PlanListDelayRunnable implements Runnable {
    final PlanListActivity activity;

    PlanListDelayRunnable(PlanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideViews(activity.noticeView);
    }
}
