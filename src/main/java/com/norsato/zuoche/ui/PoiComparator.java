package com.norsato.zuoche.ui;

import com.norsato.zuoche.traffic.Poi;

import java.util.Comparator;

public class PoiComparator implements Comparator {

    public PoiComparator(SearchActivity searchactivity) {
    }

    /**
     * Sorts by valid time, oldest first. A POI that is null or has no time sorts before
     * all others.
     */
    public int compare(Object o, Object o1) {
        Poi s1 = (Poi) o;
        Poi s2 = (Poi) o1;
        boolean n1 = s1 == null || s1.getValidTime() == null;
        boolean n2 = s2 == null || s2.getValidTime() == null;
        if (n1 || n2) {
            return n1 == n2 ? 0 : (n1 ? -1 : 1);
        } else {
            return s1.getValidTime().compareTo(s2.getValidTime());
        }
    }

}
