// Stand-in for the AMap map SDK (not served): a marker on the map; it keeps its state, nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final MarkerOptions options;
    private float rotateAngle;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        owner.remove(this);
    }
}
