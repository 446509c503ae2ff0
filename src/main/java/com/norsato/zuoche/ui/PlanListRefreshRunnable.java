/*
 * Hides the plan list's notice view when run, with exactly the same effect as
 * PlanListDelayRunnable.
 */
package com.norsato.zuoche.ui;

class PlanListRefreshRunnable implements Runnable {
    final PlanListActivity activity;

    PlanListRefreshRunnable(PlanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideViews(activity.noticeView);
    }
}
