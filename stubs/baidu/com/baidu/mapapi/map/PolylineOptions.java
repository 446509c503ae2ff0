// Stand-in for the Baidu map SDK (not served): the points and look of a new line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<LatLng>();
    private int width = 5;
    private int color = 0xff000000;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Polyline(points, width, color);
    }
}
