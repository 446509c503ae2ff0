/*
 * Caches one POI row's views for SortAdapter's view reuse.
 */
package com.norsato.ui.myview.sortlist;

import android.widget.ImageView;
import android.widget.TextView;

final   class SortViewHolder {
	TextView mTitle;
	TextView mCatalog;
	ImageView mLoading;
}
