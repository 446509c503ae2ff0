// Stand-in for the AMap search SDK (not served): reverse geocoding to the stand-in's places within the radius, nearest first.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Success is always reported, even when no place lies in the radius; the SDK can also report
     * failure codes, such as for network errors.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        List<PoiItem> near = new ArrayList<PoiItem>();
        for (PoiItem p : Places.pois()) {
            if (Places.distance(query.point, p.getLatLonPoint()) <= query.radius) {
                near.add(p);
            }
        }
        Collections.sort(near, new Comparator<PoiItem>() {
            public int compare(PoiItem a, PoiItem b) {
                return Double.compare(Places.distance(query.point, a.getLatLonPoint()),
                        Places.distance(query.point, b.getLatLonPoint()));
            }
        });
        // The address holds only the nearby places; the SDK's address also gives a formatted
        // address, city and district.
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(near));
        final OnGeocodeSearchListener l = listener;
        Places.post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
