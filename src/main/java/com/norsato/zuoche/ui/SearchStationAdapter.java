/*
 * Adapter that lists Station results for the station search screen, reusing rows through
 * SearchTipHolder3 tags. Callers such as SearchResultUpdater2 set the list field directly and then
 * call notifyDataSetChanged. Each row shows the station code as its name. When the station has an
 * address, the address line shows the station's content.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.cache.core.CodecUtil;
import com.norsato.R;
import com.norsato.zuoche.traffic.Station;

import java.util.ArrayList;
import java.util.List;

class SearchStationAdapter extends BaseAdapter {

	final SearchStationActivity activity;

	LayoutInflater inflater;

	List list;

	SearchStationAdapter(SearchStationActivity activity) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchTipHolder3 holder = null;
		View rowView = convertView;
		if (rowView == null) {
			rowView = this.inflater
					.inflate(R.layout.search_tip_item, null);
			holder = new SearchTipHolder3(this,rowView);
			rowView.setTag(holder);
		} else {
			holder = (SearchTipHolder3) rowView.getTag();
		}
		
		final Station station=(Station)holder.adapter.list.get(position);
		holder.name.setText(station.getStationCode());
		// Visibility is set in both branches because a recycled row may still carry the previous
		// station's state.
		if(CodecUtil.isNullOrEmpty(station.getAddress())){
			holder.adapter.activity.hideViews(holder.address);
		}else{
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(station.getContent());
		}

		return rowView;
	}

}
