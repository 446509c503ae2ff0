package com.norsato.zuoche.ui;

import com.norsato.zuoche.traffic.Poi;

import java.util.Comparator;

public class PoiComparator implements Comparator {

    public PoiComparator(SearchActivity searchactivity) {
    }

    /**
     * Sorts by valid time, oldest first. Returns -1 whenever either POI or its time is null,
     * whatever the order of arguments.
     */
    public int compare(Object o, Object o1) {
        Poi s1 = (Poi) o;
        Poi s2 = (Poi) o1;
        if (s1 == null || s2 == null || s1.getValidTime() == null || s2.getValidTime() == null) {
            return -1;
        } else {
            return s1.getValidTime().compareTo(s2.getValidTime());
        }
    }

}
