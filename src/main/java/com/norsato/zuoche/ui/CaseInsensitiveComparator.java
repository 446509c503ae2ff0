/*
 * Sorts strings alphabetically while ignoring letter case; the activity passed to the constructor
 * is not kept.
 */
package com.norsato.zuoche.ui;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator<String>{
    CaseInsensitiveComparator(CitySelectActivity cityActivity){
        
    }
  @Override
  public int compare(String o1, String o2) {
      return o1.compareToIgnoreCase(o2);
  }
}
