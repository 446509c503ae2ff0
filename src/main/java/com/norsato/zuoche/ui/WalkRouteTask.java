/*
 * Resolves start and destination names to POIs and map points in the background, then opens the
 * walking map screen with both points as Place extras.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;
import geo.GeoPoint;
import geo.Place;

class WalkRouteTask extends LoadingTask {
    GeoPoint destPoint;
    Poi destPoi;
    GeoPoint startPoint;
    Poi startPoi;
    final PlanDetailActivity planDetailActivity;

    public WalkRouteTask(PlanDetailActivity planDetailActivity, Activity activity) {
        super(planDetailActivity, activity, "请稍候", true);
        this.planDetailActivity = planDetailActivity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] arrParam = (String[]) params;
        // Expects at least two parameters, with the start name first and the destination name
        // second.
        String startName = arrParam[0];
        String destName = arrParam[1];
        this.startPoi = ((TrafficRepository) this.planDetailActivity.trafficService).getPoiFromString(startName);
        this.destPoi = ((TrafficRepository) this.planDetailActivity.trafficService).getPoiFromString(destName);
        Boolean succeed = Boolean.valueOf(false);

        // True only when both POIs exist and both yield a point; for example, a found start with
        // no destination gives false.
        if ((this.startPoi != null) && (this.destPoi != null)) {
            this.startPoint = this.startPoi.lookupArea(1);
            this.destPoint = this.destPoi.lookupArea(1);
            if ((this.startPoint != null) && (this.destPoint != null)) {
                succeed = Boolean.valueOf(true);
            }
        }

        return succeed;
    }

    @Override
    protected void onSuccess() {
        // Each Place is also set on its POI before both go into the intent as startPoint and
        // destPoint.
        Place startAt = new Place(this.startPoint);
        Place endAt = new Place(this.destPoint);
        this.startPoi.setPoint(startAt);
        this.destPoi.setPoint(endAt);

        Intent intent = new Intent(this.planDetailActivity, PlanDetailWalkMapActivity.class);
        intent.putExtra("startPoint", startAt);
        intent.putExtra("destPoint", endAt);

        this.planDetailActivity.startActivity(intent);

    }
}
