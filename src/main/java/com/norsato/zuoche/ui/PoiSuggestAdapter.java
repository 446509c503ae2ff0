/*
 * Adapts a list of map POI items to rows for PoiSelectActivity, each showing a title and an
 * optional address snippet. setItems swaps in a new list and refreshes the view. getView reuses
 * row views through a tagged SearchTipViewHolder.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.services.core.PoiItem;
import com.norsato.R;

import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.List;

class PoiSuggestAdapter extends BaseAdapter {
	private List list = new ArrayList();

	LayoutInflater inflater;

	final PoiSelectActivity poiSelectActivity;

	PoiSuggestAdapter(PoiSelectActivity activity) {
		super();
		poiSelectActivity = activity;
		inflater = activity.getLayoutInflater();
	}

	public void setItems(List list) {
		// The list reference is replaced rather than copied, so later changes by the caller show
		// up on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return (PoiItem) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchTipViewHolder holder = null;
		// New rows are inflated and tagged with a holder. Recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_tip_item, null);
			holder = new SearchTipViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchTipViewHolder) convertView.getTag();
		}
		PoiItem item = (PoiItem) holder.adapter.list.get(position);
		holder.name.setText(item.getTitle());
		if (!CodecUtil.isNullOrEmpty(item.getSnippet())) {
			holder.address.setText(item.getSnippet());
			// Visibility is restored because a recycled row may have had its address hidden for an
			// earlier item.
			holder.address.setVisibility(View.VISIBLE);
		} else {
			holder.adapter.poiSelectActivity.hideViews(holder.address);
		}
		return convertView;
	}
}
