/*
 * Re-runs the walking route search between the activity's start and end points, reading both when
 * it runs rather than when it is built.
 */
package com.norsato.zuoche.ui;

// 按起点和终点重新绘制路线
class RouteRefreshRunnable implements Runnable {
    private final PlanDetailWalkMapActivity activity;

    RouteRefreshRunnable(PlanDetailWalkMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchWalkRoute(activity.startPoint, activity.endPoint);
    }

}
