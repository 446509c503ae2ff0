// Stand-in for the AMap map SDK (not served): a circle on the map; it keeps its state, nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> owner;
    private final CircleOptions options;

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }
}
