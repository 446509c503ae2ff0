/*
 * Adapter for PoiSelectActivity that shows Tip search results, each with a name and, when present,
 * a district line. setList swaps the whole list and refreshes the view. getView reuses recycled
 * rows by keeping a SearchTipHolder in the view's tag.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.services.help.Tip;
import com.norsato.R;
import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.List;

class TipAdapter extends BaseAdapter {
	final PoiSelectActivity activity;
	private List list = new ArrayList();

	TipAdapter(PoiSelectActivity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	public void setList(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Every item must be a Tip, because this cast fails for any other type.
		return (Tip) this.list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row id is simply its position.
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		SearchTipHolder holder;
		if (view == null) {
			view = this.inflater.inflate(R.layout.search_tip_item, null);
			holder = new SearchTipHolder(this, view);
			view.setTag(holder);
		} else {
			holder = (SearchTipHolder) view.getTag();
		}

		List tips = holder.tipAdapter.list;
		Tip tip = (Tip) tips.get(position);
		holder.name.setText(tip.getName());

		if (!CodecUtil.isNullOrEmpty(tip.getDistrict())) {
			// Visibility is restored here because a recycled row may have had its address hidden
			// for an earlier tip.
			holder.address.setText(tip.getDistrict());
			holder.address.setVisibility(View.VISIBLE);
		} else {
			holder.tipAdapter.activity.hideViews(holder.address);
		}

		return view;
	}

	LayoutInflater inflater;
}
