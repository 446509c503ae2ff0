// Stand-in for the AMap search SDK (not served): the older API's detailed place (only named by the code).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(String title, String snippet, String provinceName, String cityName, String adName, LatLonPoint point) {
        super(title, snippet, provinceName, cityName, adName, point);
    }
}
