/*
 * LoadingTask that resolves a located Place to a known city in the background and stores the
 * result as the last location. On success the repository's city name replaces the place's city. On
 * failure the place's own city is kept with 市 removed, and nothing is stored when that city is
 * empty.
 */
package com.norsato.zuoche.ui.base;

import android.app.Activity;

import geo.CityEntry;
import geo.Place;
import app.cache.core.CodecUtil;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.data.TrafficRepository;

public class CityLookupTask extends LoadingTask {
    CityEntry map;
    Place point;
    final BaseActivity activity;

    public CityLookupTask(BaseActivity activity, Activity ownerActivity, String dialogMessage) {
        super(activity, ownerActivity, dialogMessage, true);
        this.activity = activity;
    }

    @Override
    protected void onFailure() {
        if (CodecUtil.isNullOrEmpty(point.city))
            return;
        if (point.city.contains("市")){
            point.city = point.city.replace("市", "");
        }
        ((CityVisibility)activity.systemManager).setLastLocationCity(point.city);
        ((CityVisibility)activity.systemManager).setLastLocationPosition(point);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        point = (Place)params[0];
        // The lookup key is the place's toString, not its city field.
        String city = point.toString();

        map = ((TrafficRepository) activity.trafficService).getLocateCity(city);
        // This Boolean goes to LoadingTask.handleResult, which picks onSuccess or onFailure.
        return map != null;
    }

    @Override
    protected void onSuccess() {
        final String goodCity = map.getName();
        ((CityVisibility)activity.systemManager).setLastLocationCity(goodCity);
        point.city = goodCity;
        ((CityVisibility)activity.systemManager).setLastLocationPosition(point);
    }

}
