/*
 * Orders Place objects by the natural String order of their sort keys; a null key throws
 * NullPointerException and a non-Place argument throws ClassCastException.
 */
package com.norsato.geo;

import java.util.Comparator;

final class SortKeyComparator
  implements Comparator
{
  public final int compare(Object first, Object second)
  {
    Place place1 = (Place)first;
    Place place2 = (Place)second;
    return place1.getSortKey().compareTo(place2.getSortKey());
  }
}
