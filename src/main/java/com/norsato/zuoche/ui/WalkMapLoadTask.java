/*
 * Resolves the start and destination POIs of a plan and opens PlanDetailWalkMapActivity with their
 * points as extras. doInBackground parses both POIs from plan strings through the traffic
 * repository and looks up each area with argument 1. Success needs both points non-null; onFailure
 * shows a toast.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import geo.GeoPoint;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

class WalkMapLoadTask extends LoadingTask {
    final PlanListActivity planListActivity;

    Poi startPoi;
    Poi destPoi;
    GeoPoint startPoint;
    GeoPoint destPoint;
    ZcPlan plan;

    public WalkMapLoadTask(PlanListActivity a, Activity activity, ZcPlan p) {
        super(a, activity, "请稍候", true);
        planListActivity = a;
        plan = p;
    }

    protected void onFailure() {
        planListActivity.showToast("获取站点数据失败");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        startPoi = ((TrafficRepository) planListActivity.trafficService).getPoiFromString(plan.getStart());
        // The destination POI is parsed from the plan's start code.
        destPoi = ((TrafficRepository) planListActivity.trafficService).getPoiFromString(plan.getStartCode());
        // If either POI is null, neither point is set and the task fails; a non-null POI whose
        // lookup returns null also fails it.
        if (null != startPoi && null != destPoi) {
            startPoint = startPoi.lookupArea(1);
            destPoint = destPoi.lookupArea(1);
        }
        return (null != startPoint && null != destPoint);
    }

    protected void onSuccess() {
        Intent intent = new Intent(planListActivity, PlanDetailWalkMapActivity.class);
        intent.putExtra("startPoint", startPoint);
        intent.putExtra("destPoint", destPoint);
        planListActivity.startActivity(intent);
    }
}
