/*
 * Supplies one page per theme to a ViewPager in ThemeSelectActivity. setItems inflates one view
 * per theme, stored in a list that runs parallel to the theme list by index. instantiateItem fills
 * a page with the theme's icon and name and adds it to the container. destroyItem removes the page
 * again, and the view is kept for reuse.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.system.NamedIcon;

import java.util.ArrayList;
import java.util.List;

class ThemePagerAdapter extends PagerAdapter {
	final ThemeSelectActivity themeSelectActivity;
	private List list = new ArrayList();
	private List themes = new ArrayList();

	ThemePagerAdapter(ThemeSelectActivity themeSelectActivity) {
		super();
		this.themeSelectActivity = themeSelectActivity;
	}

	public void setItems(List themes) {
		this.themes = themes;
		// Views are rebuilt from scratch, so there is exactly one view per theme at the same
		// index.
		list.clear();
		View view = null;
		for (int i = 0; i < themes.size(); i++) {
			view = this.themeSelectActivity.layoutInflater.inflate(R.layout.mine_color_select_item_view, null);
			list.add(view);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) list.get(position));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) list.get(position);
		NamedIcon theme = (NamedIcon) themes.get(position);
		ImageView pic = (ImageView) view.findViewById(R.id.mine_color_item_pic);
		TextView name = (TextView) view.findViewById(R.id.mine_color_item_note);
		pic.setBackgroundResource(theme.getIcon());
		name.setText(theme.getName());
		// The first three names get fixed colours (green, red, blue). Positions 3 and above keep
		// the layout's text colour.
		if (position == 0) {
			name.setTextColor(Color.parseColor("#55c677"));
		} else if (position == 1) {
			name.setTextColor(Color.parseColor("#dd3f5e"));
		} else if (position == 2) {
			name.setTextColor(Color.parseColor("#3398CC"));
		}
		container.addView(view);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_UNCHANGED tells the pager to keep existing pages after
		// notifyDataSetChanged instead of rebuilding them.
		return POSITION_UNCHANGED;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so identity is enough to match a view to its page
		// object.
		return view == object;
	}
}
