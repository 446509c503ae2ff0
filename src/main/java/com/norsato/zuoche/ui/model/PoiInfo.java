/*
 * Serializable place record of name, address, point and city, with a field-by-field copy and a
 * display string. getFullAddress prefers city plus name and falls back to address.
 */
package com.norsato.zuoche.ui.model;

import app.cache.core.CodecUtil;

import java.io.Serializable;

public class PoiInfo implements Serializable {
    private String name; // 名称
    private String address; // 地址
    private String point; // 坐标
    private String city; // 所在城市

    public PoiInfo() {
    }

    /**
     * A null argument yields an empty instance with all fields null rather than null.
     */
    public static PoiInfo copy(PoiInfo poiInfo) {
        PoiInfo info = new PoiInfo();
        if (poiInfo == null) {
            return info;
        }
        info.name = poiInfo.name;
        info.address = poiInfo.address;
        info.point = poiInfo.point;
        info.city = poiInfo.city;
        return info;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getPoint() {
        return point;
    }

    public String getFullAddress() {
        // Nulls count as empty: city "A" with a null name gives "A"; only when both are missing or
        // empty does address, which may itself be null, come back.
        String full = (city == null ? "" : city) + (name == null ? "" : name);
        if (!CodecUtil.isNullOrEmpty(full)) {
            return full;
        }

        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    // true when the point or the name is missing
    public boolean hasCoordinates() {
        return CodecUtil.isNullOrEmpty(point) || CodecUtil.isNullOrEmpty(name);
    }

    public PoiInfo(String point, String name, String address, String city) {
        this.point = point;
        this.name = name;
        this.address = address;
        this.city = city;
    }
}
