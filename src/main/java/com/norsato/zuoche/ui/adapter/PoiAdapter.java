/*
 * Lists saved addresses, each row showing a place name with its address below. Rows are recycled
 * through a holder kept in the view tag, and setData, getData and remove all work on the list
 * object the caller supplied.
 */
package com.norsato.zuoche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:地址收藏列表
 */  
public class PoiAdapter extends BaseAdapter{
	LayoutInflater inflater;
	public PoiAdapter(Context ctx){
		inflater = LayoutInflater.from(ctx);
	}
	List list=new ArrayList();
	/**
	 * Keeps the caller's list rather than a copy and redraws; a null list would fail in getCount.
	 */
	public void setData(List list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}
	public List getData(){
		return list;
	}

	public Poi getPoiItem(int position) {
		return (Poi)list.get(position);
	}

	public Object getItem(int position) {
		return (Poi)list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PoiViewHolder holder;
		// Only a new row is inflated; its name and address views are cached in the holder so
		// recycled rows skip the lookups.
		if(convertView == null){ 
			holder = new PoiViewHolder();
			convertView = inflater.inflate(R.layout.mine_favour_list_commomitem_view,null);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.mine_favour_commomitem_icon);
			holder.name = (TextView)convertView.findViewById(R.id.mine_favour_planitem_name);
			holder.address = (TextView)convertView.findViewById(R.id.mine_favour_planitem_address);
			convertView.setTag(holder);
		}else{
			holder = (PoiViewHolder)convertView.getTag();
		}

		// The entry is cast to Poi, so the list must hold only Poi objects or nulls.
		Poi poi  = (Poi)list.get(position);
		if(poi !=null){
			holder.name.setText(poi.getName());
			holder.address.setText(poi.getAddress());
		}
		return convertView;
	}

	/**
	 * position must lie within the list; the later rows move up by one position and take new ids.
	 */
	public void remove(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
	}
}
