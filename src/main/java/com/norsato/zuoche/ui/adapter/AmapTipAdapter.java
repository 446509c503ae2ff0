/*
 * Shows map search tips as rows, each with a name and an optional address line, from a list that
 * setData replaces whole. getView inflates a row only when none is recycled and keeps its text
 * views in a holder stored in the row's tag.
 */
package com.norsato.zuoche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cache.core.CodecUtil;

import com.amap.api.services.help.Tip;
import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

public class AmapTipAdapter extends BaseAdapter{
	LayoutInflater inflater;
	public AmapTipAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
	}

	List list = new ArrayList();
	/**
	 * The caller's list is kept as it is and the view is told to redraw; it must not be null,
	 * since getCount calls size on it.
	 */
	public void setData(List tips){
		this.list = tips;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public Tip getTip(int position) {
		return (Tip)list.get(position);
	}

	@Override
	public Object getItem(int position) {
		return (Tip)list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they describe a new item after the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AmapTipViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row brings its holder
		// back through getTag.
		if(convertView == null){ 
			holder = new AmapTipViewHolder();
			convertView = inflater.inflate(R.layout.search_tip_item,null);
			holder.name = (TextView)convertView.findViewById(R.id.search_tip_name);
			holder.address = (TextView)convertView.findViewById(R.id.search_tip_address);
			convertView.setTag(holder);
		}else{
			holder = (AmapTipViewHolder)convertView.getTag();
		}

		Tip tip  = (Tip)list.get(position);
		if(tip !=null){
			holder.name.setText(tip.getName());

			String district = tip.getDistrict();
			// Visibility is set on both branches because a recycled row may still carry the state
			// of another tip.
			if(!CodecUtil.isNullOrEmpty(district)){
				holder.address.setVisibility(View.VISIBLE);
				holder.address.setText(tip.getAddress());
			}else
				holder.address.setVisibility(View.GONE);
		}
		return convertView;
	}
}
