/*
 * Sorts POIs by ascending valid time. Two POIs that both lack a time compare as equal, so a stable
 * sort keeps their relative order. Each element must be a Poi or null, since each one is cast.
 */
package com.norsato.zuoche.ui;

import com.norsato.zuoche.traffic.Poi;

import java.util.Comparator;

public class PoiComparator2 implements Comparator {
    public PoiComparator2(MineFavourActivity activity){
        
    }
   
  public int compare(Object poi1, Object poi2) {
    Poi poi_1 = (Poi) poi1;
    Poi poi_2 = (Poi) poi2;
    // POIs that are null or have no valid time are ordered last.
    if (poi_1 == null || poi_1.getValidTime() == null) {
      return (poi_2 == null || poi_2.getValidTime() == null) ? 0 : 1;
    }
    if (poi_2 == null || poi_2.getValidTime() == null) {
      return -1;
    }
    return poi_1.getValidTime().compareTo(poi_2.getValidTime());
  }
}
