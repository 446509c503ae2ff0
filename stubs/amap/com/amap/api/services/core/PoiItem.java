// Stand-in for the AMap search SDK (not served): one place found by a search.
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final LatLonPoint point;

    /**
     * The SDK's constructor takes an id, point, title and snippet; this one takes province, city
     * and district names instead of an id.
     */
    public PoiItem(String title, String snippet, String provinceName, String cityName, String adName, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
