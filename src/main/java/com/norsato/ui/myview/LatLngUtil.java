/*
 * Converts a LatLonPoint into a LatLng by copying its latitude and longitude.
 */
package com.norsato.ui.myview;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

class LatLngUtil {

    public static LatLng toLatLng(LatLonPoint point)
    {
        return	new	LatLng(point.getLatitude(), point.getLongitude());
    }

}
