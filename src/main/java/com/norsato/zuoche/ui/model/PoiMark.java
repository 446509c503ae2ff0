/*
 * Pairs a Poi with an int mark and a date taken from the Poi's valid time.
 */
package com.norsato.zuoche.ui.model;

import com.norsato.zuoche.traffic.Poi;

import java.util.Calendar;
import java.util.Date;

public class PoiMark {
    public Date date;
    public Poi poi;
    public int mark;

    private PoiMark() {
    }

    public static PoiMark create(Poi poi, int mark) {
        PoiMark pm = new PoiMark();

        if (poi != null) {
            pm.date = poi.getValidTime();
            pm.poi = poi;
        } else {
            Calendar cld = Calendar.getInstance();
            // Calendar months are zero-based, so month 1 is February: a null poi gets 1 February
            // 1970 at the current time of day, and poi stays null.
            cld.set(1970, 1, 1);
            pm.date = cld.getTime();
        }
        pm.mark = mark;
        return pm;
    }
}
