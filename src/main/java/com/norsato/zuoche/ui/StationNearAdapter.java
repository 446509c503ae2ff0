/*
 * Adapter for nearby stations. Each row shows the station code as the name and the straight-line
 * distance from the last located position. Callers set list directly and then call
 * notifyDataSetChanged, as StationLoadTask2 does.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.cache.core.CodecUtil;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.norsato.R;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Station;
import geo.GeoPoint;

import java.util.ArrayList;
import java.util.List;

class StationNearAdapter extends BaseAdapter {

	final StationNearActivity activity;

	LayoutInflater inflater;

	List list;

	StationNearAdapter(StationNearActivity activity) {
		this.activity = activity;
		this.list=new ArrayList();
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return (Station) this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 直接以站点为条目填充数据。（数据封装存在为list<Station>）
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationItemHolder2 holder = null;
		View rowView = convertView;
		if (rowView == null) {
			rowView = this.inflater
					.inflate(R.layout.search_station_list_item, null);
			holder = new StationItemHolder2(this,rowView);
			rowView.setTag(holder);
		} else {
			holder = (StationItemHolder2) rowView.getTag();
		}
		
		// The distance view is shown on every bind, because recycled rows reuse the same views.
		holder.adapter.activity.showViews(holder.walkDistance);
		// 封装的为list<Station> 
		final Station station=(Station)holder.adapter.list.get(position);
		// 显示item 条目序号，从1开始
		holder.icon.setText(CodecUtil.toString(1+position));
		holder.name.setText(station.getStationCode());
		// The last location is read again for every row and must be non-null here.
		GeoPoint lasLocation=((CityVisibility)holder.adapter.activity.systemManager).getLastLocationPosition();
		// calculateLineDistance gives metres along a straight line, and the int cast drops the
		// fraction, so 152.8 m is shown as 152.
		int walkDistance=(int)AMapUtils.calculateLineDistance(new LatLng(lasLocation.lat,lasLocation.lng), new LatLng(station.getPoint().lat,station.getPoint().lng));
		
		StringBuilder sb = new StringBuilder("步行约 ").append(CodecUtil.toString(walkDistance)).append(" 米");
		holder.walkDistance.setText(sb.toString());

		return rowView;
	}

}
