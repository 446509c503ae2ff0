/*
 * Binds a list of CityItem rows to a letter-grouped list. getView reuses inflated rows through
 * CityViewHolder, shows a section header only on the first row whose section shares the current
 * row's upper-cased first character, and switches between a city layout with a detail line and a
 * station layout with the name alone. Header lookup scans the list from the start on every bind,
 * so headers group rows only when the list is sorted so that equal sections sit together.
 */
package com.norsato.ui.myview.sortlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norsato.R;

import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Untyped list; each element is cast to CityItem, so any other element type throws
	 * ClassCastException.
	 */
	private List list = null;
	private Context mContext;

	public CityAdapter(Context mContext, List list) {
		this.mContext = mContext;
		this.list = list;
		AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	/**
	 * 设置显示样式以及是否显示字母所在的layout
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder = null;
		final CityItem mContent = (CityItem) list.get(position);

		if (convertView == null) {
			holder = new CityViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.kycity_item, null);
			holder.mCityName = (TextView) convertView.findViewById(R.id.city);
			holder.mCatalog = (TextView) convertView.findViewById(R.id.letter);
			holder.mCityDetail = (TextView) convertView.findViewById(R.id.city_detail);
			holder.mStationName = (TextView) convertView.findViewById(R.id.city_station);
			holder.mCityView = convertView.findViewById(R.id.view_city);
			holder.mStationView = convertView.findViewById(R.id.view_station);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		// The key is the upper-cased first character's code, e.g. "C" gives 67. An empty section throws.
		int section = mContent.getSection().toUpperCase().charAt(0);
		
		// With sections B, B, C, rows 0 and 2 show headers and row 1 hides its header.
		if (position == this.getPositionForSection(section)) {
			holder.mCatalog.setVisibility(View.VISIBLE);

				holder.mCatalog.setText(mContent.getSection());
		
		} else {
			holder.mCatalog.setVisibility(View.GONE);
		}

		holder.mCityName.setText(mContent.getName());
		// One sub-layout is shown and the other set to GONE, so a recycled row never shows both.
		if (mContent.isCity()) {
			holder.mCityView.setVisibility(View.VISIBLE);
			holder.mStationView.setVisibility(View.GONE);
			holder.mCityName.setText(mContent.getName());
			holder.mCityDetail.setText(mContent.getDetail());			
		} else {
			holder.mCityView.setVisibility(View.GONE);
			holder.mStationView.setVisibility(View.VISIBLE);
			holder.mStationName.setText(mContent.getName());
		}
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	@Override
	/**
	 * 传入字母的首字母的ascii值 根据首字母来获取letter在listview显示的位置
	 */
	public int getPositionForSection(int section) {
		// Only the upper-cased first character is compared, so multi-character sections sharing it
		// match; returns -1 when no row matches, and an empty section throws.
		for (int i = 0; i < list.size(); i++) {
			CityItem sortModel = (CityItem) list.get(i);
			String sortStr = sortModel.getSection();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		CityItem sortModel = (CityItem) list.get(position);
		// Returns the first character code without upper-casing, unlike getPositionForSection, so
		// section "b" gives 98.
		return sortModel.getSection().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
