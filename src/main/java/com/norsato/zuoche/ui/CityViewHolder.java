/*
 * Caches the name text view and the icon view of one subway city row so that rows can be reused.
 */
package com.norsato.zuoche.ui;

import android.widget.ImageView;
import android.widget.TextView;

class CityViewHolder {
  TextView name;
  ImageView icon;
  CityViewHolder(SubwayCityAdapter adapter){}
}
