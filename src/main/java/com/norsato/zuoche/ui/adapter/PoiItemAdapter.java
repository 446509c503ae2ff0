/*
 * Shows map search results as rows of a title and an address line built from the result's
 * province, city and snippet. setData replaces the list whole, and getView recycles rows through a
 * holder kept in the view tag.
 */
package com.norsato.zuoche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cache.core.CodecUtil;

import com.amap.api.services.core.PoiItem;
import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

public class PoiItemAdapter extends BaseAdapter{
	LayoutInflater inflater;
	public PoiItemAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
	}

	List list = new ArrayList<PoiItem>();
	public void setData(List poiItems){
		// The given list becomes the adapter's list directly; it must not be null, since getCount
		// calls size on it.
		list = poiItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public PoiItem getPoiItem(int position) {
		return (PoiItem)list.get(position);
	}

	@Override
	public Object getItem(int position) {
		return (PoiItem)list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiItemViewHolder holder;
		if(convertView == null){ 
			holder = new PoiItemViewHolder();
			convertView = inflater.inflate(R.layout.search_tip_item,null);
			holder.name = (TextView)convertView.findViewById(R.id.search_tip_name);
			holder.address = (TextView)convertView.findViewById(R.id.search_tip_address);
			convertView.setTag(holder);
		}else{
			holder = (PoiItemViewHolder)convertView.getTag();
		}

		// Entries must not be null, because the title is read from them straight away.
		PoiItem poi  = (PoiItem)list.get(position);
		holder.name.setText(poi.getTitle());
		// The address joins the non-empty parts with no separator: province P, city C and snippet
		// S give "PCS", and any missing part is simply left out.
		StringBuilder address = new StringBuilder();
		
		String provinceName = poi.getProvinceName();
		if (!CodecUtil.isNullOrEmpty(provinceName)) {
			address.append(poi.getProvinceName());
		}
		
		String cityName = poi.getCityName();
		if (!CodecUtil.isNullOrEmpty(cityName)) {
			address.append(poi.getCityName());
		}
		
		String adName = poi.getSnippet();
		if (!CodecUtil.isNullOrEmpty(adName)) {
			address.append(poi.getSnippet());
		}
		
		String finalAddress = address.toString();
		// When all three parts are empty the line is hidden rather than left blank; both branches
		// set visibility because the row may have been recycled.
		if(!CodecUtil.isNullOrEmpty(finalAddress)){
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(finalAddress);
		}else
			holder.address.setVisibility(View.GONE);
		return convertView;
	}
}
