/*
 * Caches the number, name and walking-distance views of one nearby-station row so getView skips
 * repeated lookups, and keeps its adapter.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

/**
 * 附近站点列表条目<br/>
 */
class StationItemHolder2 {

	final StationNearAdapter adapter;

	TextView icon;
	TextView name;
	TextView walkDistance;

	StationItemHolder2(StationNearAdapter adapter, View view) {
		this.adapter = adapter;
		// icon is a TextView, and the adapter writes the row number into it.
		this.icon = (TextView) view.findViewById(R.id.search_station_list_item_icon);
		this.name = (TextView) view.findViewById(R.id.search_station_list_item_name);
		this.walkDistance=(TextView)view.findViewById(R.id.search_station_list_item_walkdistance);
	}
}
