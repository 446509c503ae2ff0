/*
 * Shows search suggestions of the app's own Poi type, each as a row with a name and an address
 * line that is hidden when the address is null or empty. setData replaces the list whole, and rows
 * are recycled through a holder kept in the view tag.
 */
package com.norsato.zuoche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cache.core.CodecUtil;

import com.norsato.R;
import com.norsato.zuoche.traffic.Poi;

import java.util.ArrayList;
import java.util.List;

public class SearchTipAdapter extends BaseAdapter{
	LayoutInflater inflater;
	public SearchTipAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
	}

	List list = new ArrayList();
	public void setData(List poiItems){
		// The caller's list is kept directly and the view redraws; it must not be null, since
		// getCount calls size on it.
		this.list = poiItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public Poi getPoiItem(int position) {
		return (Poi)list.get(position);
	}

	@Override
	public Object getItem(int position) {
		return (Poi)list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchTipViewHolder holder;
		// A new row is inflated and its two text views are cached in the holder; a recycled row
		// returns its holder through getTag.
		if(convertView == null){ 
			holder = new SearchTipViewHolder();
			convertView = inflater.inflate(R.layout.search_tip_item,null);
			holder.name = (TextView)convertView.findViewById(R.id.search_tip_name);
			holder.address = (TextView)convertView.findViewById(R.id.search_tip_address);
			convertView.setTag(holder);
		}else{
			holder = (SearchTipViewHolder)convertView.getTag();
		}

		Poi poi  = (Poi)list.get(position);
		if(poi !=null){
			holder.name.setText(poi.getName());
			String address = poi.getAddress();
			// Visibility is set on both branches because a recycled row may still show the address
			// state of an earlier item.
			if(!CodecUtil.isNullOrEmpty(address)){
				holder.address.setVisibility(View.VISIBLE);
				holder.address.setText(address);
			}else
				holder.address.setVisibility(View.GONE);
		}
		return convertView;
	}

}
