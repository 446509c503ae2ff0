/*
 * Serializable pair of from and to places plus a boolean flag.
 */
package com.norsato.zuoche.ui.model;

import java.io.Serializable;

public class PoiRange implements Serializable {
    public PoiInfo from;
    public PoiInfo to;
    public boolean flag;

    /**
     * Shares the same PoiInfo objects instead of cloning them, and replaces the flag with isFrom;
     * a null range gives null.
     */
    public static PoiRange copy(PoiRange poiRange, boolean isFrom) {
        if (poiRange == null) {
            return null;
        } else {
            PoiRange range = new PoiRange();
            range.to = poiRange.to;
            range.from = poiRange.from;
            range.flag = isFrom;
            return range;
        }
    }

    /**
     * Unlike copy, always returns a new range, even when both places are null.
     */
    public static PoiRange create(PoiInfo from, PoiInfo to, boolean flag) {
        PoiRange range = new PoiRange();
        range.to = to;
        range.from = from;
        range.flag = flag;
        return range;
    }
}
