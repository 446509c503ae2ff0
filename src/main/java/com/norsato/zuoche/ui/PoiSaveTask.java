/*
 * Saves the place chosen in PoiSelectMapActivity and returns it to the caller. The constructor
 * reads name and address from the bundle. doInBackground uses the activity's selectedPoi, or else
 * looks a Poi up by the point and names it. It then sets address and point, marks the Poi valid,
 * refreshes it and flushes it. onSuccess puts the Poi as JSON under "extra_value" with RESULT_OK
 * and finishes.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import geo.CityEntry;
import geo.Place;
import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;

class PoiSaveTask extends LoadingTask{

    final PoiSelectMapActivity activity;
    Bundle data;
    String name;
    String address;
    String city;
    Poi poi;
    Place point;
    public PoiSaveTask(PoiSelectMapActivity activity, Activity ownerActivity,Bundle data,Place point) {
        super(activity, ownerActivity, "", true);
        this.activity= activity;
        this.data= data;
        this.point= point;
        this.name= this.data.getString("name");
        String addr= this.data.getString("address");
        // With no address, the name alone is used; otherwise the name is appended to the address
        // through the key builder.
        this.address= CodecUtil.isNullOrEmpty(addr)?
                this.name:
                CacheKeyUtils.builder(addr).append(this.name).toString();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if(activity.selectedPoi!=null) {
            poi= activity.selectedPoi;
        }else{
            // The point's string form is the lookup key for both the Poi and its city. If no city
            // is found, city stays null and is set as null below.
            poi = ((TrafficRepository) activity.trafficService).getPoiByPoint(point.toString());
            CityEntry entry= ((TrafficRepository) activity.trafficService).getLocateCity(point.toString());
            if(entry!=null){
                city= entry.getName();
            }
            poi.setName(this.name);
        }
        poi.setAddress(this.address);
        poi.setPoint(this.point);
        // On the selected-POI path, city is never located, so the POI keeps its own city.
        if(activity.selectedPoi==null) {
            poi.setCity(this.city);
        }

        poi.markValid();
        poi.refresh();
        poi.flush();
        return poi!=null;
    }

    @Override
    protected void onSuccess() {
        Intent ret=new Intent();
        Poi rt= this.poi;
        // The Poi is serialized with what the event bus finds for Poi.class.
        ret.putExtra("extra_value",JsonNode.toJson(rt,activity.appComponent.getEventBus().find(Poi.class)));
        activity.setResult(Activity.RESULT_OK, ret);
        activity.finish();
        activity.exitAnimation();
    }
}
