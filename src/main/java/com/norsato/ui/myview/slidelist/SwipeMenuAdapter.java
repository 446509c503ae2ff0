/*
 * Routes menu-view events to the listeners held by the owning SwipeMenuListView: an item click is
 * reported with the row position stored on the menu view, after which the touched row, if there is
 * one, animates closed; menu state changes are passed straight through.
 */
package com.norsato.ui.myview.slidelist;

import android.content.Context;
import android.widget.ListAdapter;

class SwipeMenuAdapter extends SwipeMenuBaseAdapter {
	final SwipeMenuListView listView;
	
	  SwipeMenuAdapter(SwipeMenuListView swipemenulistview, Context context, ListAdapter listadapter) {
	        super(context, listadapter);
	        listView = swipemenulistview;
	    }

	@Override
	public void onMenuViewClick(SwipeMenuView menuView, SwipeMenu menu,
			int index) {
		if (listView.mOnMenuItemClickListener != null) {
			listView.mOnMenuItemClickListener.onMenuItemClick(menuView.getPosition(), menu, index);
		}
		if (listView.mTouchView != null) {
			listView.mTouchView.smoothCloseMenu();
		}
	}

	@Override
	public void onMenuStateChange(SwipeMenu menu) {
		if (listView.mOnMenuStateChangeListener != null) {
			listView.mOnMenuStateChangeListener.onMenuStateChange(menu);
		}
	}
}
