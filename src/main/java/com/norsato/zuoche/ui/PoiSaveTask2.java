/*
 * Saves a chosen place as a POI and returns it to whatever started the POI select screen. The
 * constructor reads name and address from the bundle. doInBackground either reuses the screen's
 * selected POI, or looks up a POI by the point and gives it the name. It then sets the address and
 * point, marks the POI valid, and refreshes and flushes it. onSuccess puts the POI as JSON under
 * extra_value in a RESULT_OK intent and finishes the screen.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import app.common.text.util.CacheKeyUtils;
import geo.CityEntry;
import geo.Place;
import app.cache.core.CodecUtil;

class PoiSaveTask2 extends LoadingTask {
    public PoiSaveTask2(PoiSelectActivity activity, Activity ownerActivity, Bundle bundle,Place point){
        super(activity,ownerActivity,"",true);
        this.poiSelectActivity=activity;
        this.data=bundle;
        this.point=point;
        this.name=data.getString("name");
        String address=data.getString("address");
        // A null or empty address falls back to the name alone; otherwise the name is appended to
        // the address through the builder.
        if(CodecUtil.isNullOrEmpty(address)){
            this.address=name;
        }else{
            this.address=CacheKeyUtils.builder(address).append(name).toString();
        }
    }
    final PoiSelectActivity poiSelectActivity;
    Poi poi;
    Bundle data;
    Place point;
    String name;
    String address;
    String city;
    
    @Override
    protected Object doInBackground(Object[] params) {
        if (poiSelectActivity.selectedPoi != null) {
            poi = poiSelectActivity.selectedPoi;
        } else {
            poi = ((TrafficRepository) poiSelectActivity.trafficService).getPoiByPoint(point.toString());
            CityEntry cd = ((TrafficRepository) poiSelectActivity.trafficService)
                    .getLocateCity(point.toString());
            if (cd != null) {
                city = cd.getName();
            }
            poi.setName(name);
        }
        poi.setAddress(address);
        poi.setPoint(point);
        // The city is set only on a POI that was looked up. A selected POI keeps its own city, and
        // city stays null if no city was located.
        if (poiSelectActivity.selectedPoi == null) {
            poi.setCity(city);
        }
        poi.markValid();
        poi.refresh();
        poi.flush();
        return poi != null;
    }
    @Override
    protected void onSuccess() {
        Intent intent = new Intent();
        intent.putExtra("extra_value",JsonNode.toJson(poi, poiSelectActivity.appComponent.getEventBus().find(Poi.class)));
        poiSelectActivity.setResult(Activity.RESULT_OK, intent);
        poiSelectActivity.finish();
        poiSelectActivity.exitAnimation();
    }
}
