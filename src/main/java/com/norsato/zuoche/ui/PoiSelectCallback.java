/*
 * Handles picks from the place dialog on the search screen. Choosing common places opens
 * PoiSelectActivity with request code 17. Choosing a POI closes the dialog and turns the POI into
 * a PoiInfo. That PoiInfo is returned as the start or end point and also written into the stored
 * search mode. The screen then either finishes or opens the plan list.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;

import com.norsato.zuoche.dialog.CommonPlaceListener;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.SearchMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.model.PoiInfo;

import geo.Place;

class PoiSelectCallback implements CommonPlaceListener {
    private final SearchActivity activity;

    PoiSelectCallback(SearchActivity activity) {
        this.activity = activity;
    }

    public void onCommonPlaceSelected() {// 进入poi
        Intent intent = new Intent(activity, PoiSelectActivity.class);
        activity.startActivityForResult(intent, 17);
    }

    public void onPoiSelected(Poi poi) {
        // Dismissal is skipped once the activity is destroyed, so no dialog work is done for a
        // dead screen.
        if (!activity.isDestroyed()) {
            activity.poiDialog.dismissDialog();
        }
        Place point = poi.getPoint();
        PoiInfo searchParam = new PoiInfo(point.toString(), poi.getName(), poi.getAddress(), poi.getCity());

        Intent intent = new Intent();
        intent.putExtra("searchParam", searchParam);// 搜索的内容
        // flag true selects the start point, with result 111 and routeParam.from; false selects
        // the end, with 113 and routeParam.to.
        if (activity.routeParam.flag) {
            activity.setResult(111, intent);
            activity.routeParam.from = searchParam;
        } else {
            activity.setResult(113, intent);
            activity.routeParam.to = searchParam;
        }

        // 更新起始点所有信息
        SearchMode mode = ((TrafficRepository) activity.trafficService).getSearchMode(activity.routeParam.flag, searchParam.getFullAddress());
        // getSearchMode may find no entry for this side and address; then nothing is updated or
        // flushed.
        if (mode != null) {
            mode.setName(searchParam.getName());
            mode.setAddress(poi.getAddress());
            mode.setPoint(searchParam.getPoint());
            mode.refresh();
            mode.flush();
        }
        // 若不是travelFragment，则直接退出
        if (activity.routeParam.from.hasCoordinates() || activity.routeParam.to.hasCoordinates() || !TravelFragment.class.getName().equals(activity.getIntent().getStringExtra("source"))) {
            activity.finish();
            activity.exitAnimation();
        } else {
            activity.openPlanList();
        }
    }

    public void onCloseRequested() {
        if (!activity.isDestroyed()) {
            activity.poiDialog.dismissDialog();
        }
    }
}
