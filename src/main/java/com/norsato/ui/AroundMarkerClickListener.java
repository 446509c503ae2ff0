package com.norsato.ui;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

/** A station's marker on the map gives the station's menu, as its row does; its title is its index. */
final class AroundMarkerClickListener implements BaiduMap.OnMarkerClickListener {
	private final AroundActivity activity;

	AroundMarkerClickListener(AroundActivity activity) {
		this.activity = activity;
	}

	public final boolean onMarkerClick(Marker marker) {
		int index = Integer.parseInt(marker.getTitle());
		activity.onItemClick(activity.stationList, null, index, index);
		return true;
	}
}
