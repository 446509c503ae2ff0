// Stand-in for the AMap map SDK (not served): a line on the map; it keeps its points, nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final PolylineOptions options;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        owner.remove(this);
    }
}
