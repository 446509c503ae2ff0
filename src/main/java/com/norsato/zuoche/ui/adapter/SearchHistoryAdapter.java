/*
 * Lists past search entries, each row holding one text line with the entry's name. setData
 * replaces the list whole, getData returns that same list object, and rows are recycled through a
 * holder kept in the view tag.
 */
package com.norsato.zuoche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.SearchMode;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	public SearchHistoryAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
	}

	private List list = new ArrayList();
	/**
	 * Keeps the caller's list itself; it must not be null, since getCount calls size on it.
	 */
	public void setData(List searchModes){
		this.list = searchModes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public List getData(){
		return list;
	}
	
	public SearchMode getSearchMode(int position) {
		return (SearchMode)list.get(position);
	}

	@Override
	public Object getItem(int position) {
		return (SearchMode)list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		if(convertView == null){ 
			holder = new HistoryViewHolder();
			convertView = inflater.inflate(R.layout.search_history_list_item,null);
			holder.content = (TextView)convertView.findViewById(R.id.search_history_list_item_content);
			convertView.setTag(holder);
		}else{
			holder = (HistoryViewHolder)convertView.getTag();
		}

		// Entries must be non-null SearchMode objects, because the cast and getName run without
		// any check.
		SearchMode sm  = (SearchMode)list.get(position);
		String name=sm.getName();
		holder.content.setText(name);
		return convertView;
	}

}
