/*
 * Binds CityItem rows to a point-of-interest list, reusing inflated poi_item rows through
 * SortViewHolder. Each bind sets the title, hides the loading image and clears its animation, and
 * shows the section header only when this row is the first whose section shares its upper-cased
 * first character. Header lookup scans the list from the start on each bind, so grouping holds
 * only for lists sorted by section.
 */
package com.norsato.ui.myview.sortlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norsato.R;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List list) {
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
		SortViewHolder holder = null;
		final CityItem mContent = (CityItem) list.get(position);

		if (convertView == null) {
			holder = new SortViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.poi_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mCatalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView mDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.mLoading = (ImageView) convertView
					.findViewById(R.id.iv_loading);
			convertView.setTag(holder);
		} else {
			holder = (SortViewHolder) convertView.getTag();
		}
		// The section key is the upper-cased first character's code, e.g. "B" gives 66. An empty
		// section throws.
		int section = mContent.getSection().toUpperCase().charAt(0);
		
		// With sections A, A, B, rows 0 and 2 show headers and row 1 hides its header.
		if (position == this.getPositionForSection(section)) {
			holder.mCatalog.setVisibility(View.VISIBLE);

				holder.mCatalog.setText(mContent.getSection());
		
		} else {
			holder.mCatalog.setVisibility(View.GONE);
		}

		holder.mTitle.setText(mContent.getName());
		// Reset on every bind because a recycled row may still show the indicator or run its
		// animation.
		holder.mLoading.setVisibility(View.GONE);
		holder.mLoading.clearAnimation();
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	@Override
	/**
	 * 传入字母的首字母的ascii值 根据首字母来获取letter在listview显示的位置
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			CityItem sortModel = (CityItem) list.get(i);
			String sortStr = sortModel.getSection();
			// Only the upper-cased first character is compared; -1 means no row matches, and an
			// empty section throws.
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
		// Raw first character code, not upper-cased, so section "a" gives 97.
		return sortModel.getSection().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
