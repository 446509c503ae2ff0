package com.norsato.zuoche.ui;

import com.norsato.zuoche.traffic.Poi;

import java.util.Comparator;

/**
 * Orders POIs by valid time, earliest first.
 */
public class PoiComparator2 implements Comparator {
    public PoiComparator2(MineFavourActivity activity){
        
    }
   
  public int compare(Object poi1, Object poi2) {
    Poi poi_1 = (Poi) poi1;
    Poi poi_2 = (Poi) poi2;
    // Returns -1 if either POI or its valid time is null.
    if (poi_1 == null || poi_2 == null || poi_1.getValidTime() == null
        || poi_2.getValidTime() == null) {
      return -1;
    }
    return poi_1.getValidTime().compareTo(poi_2.getValidTime());
  }
}
