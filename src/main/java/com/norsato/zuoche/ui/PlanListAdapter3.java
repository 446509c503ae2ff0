/*
 * Adapter for the plan list's view-mode option rows, which marks the selected option with an icon
 * in the theme colour. setMode stores the chosen index and redraws the list. Index 0 turns
 * nightMode and simple mode off, and any other index turns both on; each case sends its own
 * analytics event. Row text comes from the activity's viewOptionList, but getCount and getItem use
 * the adapter's own list, so the two lists must stay aligned.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

class PlanListAdapter3 extends BaseAdapter {

	final PlanListActivity activity;

	LayoutInflater inflater;
	/**
	 * Index of the one row that shows the icon; it starts at 0.
	 */
	int selectedIndex;
	private List list;

	PlanListAdapter3(PlanListActivity activity) {
		this.activity = activity;
		this.selectedIndex = 0;
		this.list = new ArrayList();
		this.inflater = activity.getLayoutInflater();
	}

	// 设置选中位置并刷新，同时切换显示模式
	public void setMode(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
		if (this.selectedIndex == 0) {
			activity.nightMode = false;
			AppUtils.setSimpleMode(this.activity, false);
			MobclickAgent.onEvent(activity, "event_button_ClassicMode");

		}
		else {
			activity.nightMode = true;
			AppUtils.setSimpleMode(this.activity, true);
			MobclickAgent.onEvent(activity, "event_button_SimpleMode");
		}
	}

	public void setItems(final List list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public String getItem(int position) {
		return (String) (this.list.get(position));
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanOptionHolder2 holder = null;
		View rowView = convertView;
		if (rowView == null) {
			rowView = this.inflater.inflate(R.layout.planlist_view_option_list_item, null);
			holder = new PlanOptionHolder2(this, rowView);
			rowView.setTag(holder);
		} else {
			holder = (PlanOptionHolder2) rowView.getTag();
		}
		
		// viewOptionList needs at least getCount() entries, or this get throws.
		final String option = (String) holder.adapter.activity.viewOptionList.get(position);
		holder.optionText.setText(option);
		// 选中了哪一个，将icon 选中标志加在哪个Item上
		if (holder.adapter.selectedIndex == position) {
			holder.icon.setVisibility(View.VISIBLE);
			// themeColor must be a string Color.parseColor accepts, such as #RRGGBB, or the call
			// throws.
			holder.icon.setBackgroundColor(Color.parseColor(((BaseActivity) holder.adapter.activity).themeColor));
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		return rowView;
	}

}
