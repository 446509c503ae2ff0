/*
 * Caches one city row's views so a recycled row skips findViewById.
 */
package com.norsato.ui.myview.sortlist;

import android.view.View;
import android.widget.TextView;

final   class CityViewHolder {
	TextView mCityName;
	TextView mCatalog;
	TextView mCityDetail;
	TextView mStationName;
	View mCityView;
	View mStationView;
}
