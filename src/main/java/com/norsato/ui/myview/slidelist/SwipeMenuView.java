/*
 * Builds one horizontal row of clickable cells from a menu's items, each a vertical LinearLayout
 * holding an optional icon and title. Every cell's id is its item index, so onClick can report
 * which item was hit through v.getId(). Clicks reach the listener only while the attached
 * SwipeLayout is open.
 */
package com.norsato.ui.myview.slidelist;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
	private SwipeMenu mMenu;
	private OnMenuViewClickListener mOnMenuItemClickListener;
	private SwipeLayout mSwipeLayout;
	private int position;


	public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
		super(menu.getContext());
		mMenu = menu;
		// Ids count from 0 in item order, so three items get 0, 1 and 2.
		int id = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			LayoutParams params = new LayoutParams(item.getWidth(),
					LayoutParams.MATCH_PARENT);
			LinearLayout parent = new LinearLayout(getContext());
			parent.setId(id);
			parent.setGravity(Gravity.CENTER);
			parent.setOrientation(LinearLayout.VERTICAL);
			parent.setLayoutParams(params);
			parent.setBackground(item.getBackground());
			parent.setOnClickListener(this);
			addView(parent);

			if (item.getIcon() != null) {
				ImageView iv = new ImageView(getContext());
				iv.setImageDrawable(item.getIcon());
				parent.addView(iv);
			}
			// A null or empty title adds no text view.
			if (!TextUtils.isEmpty(item.getTitle())) {
				TextView tv = new TextView(getContext());
				tv.setText(item.getTitle());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				parent.addView(tv);
			}

			id++;
		}
	}
	
	public void setOnMenuItemClickListener(OnMenuViewClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}
	
	public void setSwipeLayout(SwipeLayout swipeLayout) {
		this.mSwipeLayout = swipeLayout;
	}
	
	public int getPosition() {
		return this.position;
	}

	@Override
	public void onClick(View v) {
		// setSwipeLayout must have run before any click, as SwipeLayout's constructor does, or
		// isOpen is called on null.
		if (mOnMenuItemClickListener != null && mSwipeLayout.isOpen()) {
			mOnMenuItemClickListener.onMenuViewClick(this, mMenu,
					v.getId());
		}
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
