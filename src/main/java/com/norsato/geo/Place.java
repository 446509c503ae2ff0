/*
 * A mutable place record with a name, numeric id, sort key, province, keyword and visible and
 * checked flags. Identity rests on the id alone: equals and hashCode ignore every other field, so
 * two places with the same id but different names are equal and hash alike. The static comparator
 * orders places by sort key.
 */
package com.norsato.geo;

import java.util.Comparator;

public class Place
{
  /**
   * A shared SortKeyComparator; both places it compares need a non-null sortKey.
   */
  private static Comparator sortKeyComparator = new SortKeyComparator();
  private String name;
  private int id;
  private String sortKey;
  private String province;
  private boolean visible;
  private String keyword;
  private boolean checked;

  public final int getId()
  {
    return this.id;
  }

  public final void setId(int id) {
    this.id = id;
  }

  public final String getName() {
    return this.name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getSortKey() {
    return this.sortKey;
  }

  public final void setSortKey(String sortKey) {
    this.sortKey = sortKey;
  }
  public final String getProvince() {
    return this.province;
  }

  public final void setProvince(String province) {
    this.province = province;
  }

  public final boolean isVisible() {
    return this.visible;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final String getKeyword() {
    return this.keyword;
  }

  public final void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public int hashCode()
  {
    int i = 31;
    // The hash is 31 plus the id, so id 5 hashes to 36, which stays consistent with equals.
    return i + this.id;
  }

  public boolean equals(Object object)
  {
    if (this == object) return true;
    if (object == null) return false; 
    if (getClass() != object.getClass()) return false;
    Place other = (Place)object;
    return this.id == other.id;
  }

  public final boolean isChecked() {
    return this.checked;
  }

  public final void setChecked(boolean checked) {
    this.checked = checked;
  }
}
