/*
 * Caches the number and name text views of one station search row, found once by id, with the
 * owning StationListAdapter kept for getView.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class StationItemHolder {
    final StationListAdapter adapter;
    TextView icon, name;
    StationItemHolder(StationListAdapter adapter, View v) {
        this.adapter = adapter;
        this.icon = (TextView) v.findViewById(R.id.search_station_list_item_icon);
        this.name = (TextView) v.findViewById(R.id.search_station_list_item_name);
    }
}
