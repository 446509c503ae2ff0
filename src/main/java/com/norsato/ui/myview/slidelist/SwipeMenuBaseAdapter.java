/*
 * Passes all data and view-type questions to the wrapped adapter and changes only getView, which
 * wraps each content view in a swipe row. Rows are built once and then reused. A new row gets a
 * menu from the list's creator and a menu view that reports clicks back to this adapter. A
 * recycled row keeps its menu and only has its content rebound. Subclasses supply
 * onMenuStateChange.
 */
package com.norsato.ui.myview.slidelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wraps the list's own adapter: each row is the wrapped adapter's view in a SwipeLayout, with a
 * menu filled by the list's menu creator. The list view is the parent passed to getView.
 */
abstract class SwipeMenuBaseAdapter implements ListAdapter, OnMenuViewClickListener {

	private Context mContext;
	private ListAdapter mAdapter;

	SwipeMenuBaseAdapter(Context context, ListAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeLayout layout;
		if (convertView == null) {
			View contentView = mAdapter.getView(position, null, parent);
			// The cast needs parent to be a SwipeMenuListView; any other parent throws
			// ClassCastException.
			SwipeMenuListView listView = (SwipeMenuListView) parent;
			SwipeMenu menu = new SwipeMenu(mContext);
			// With no creator set, the menu stays empty.
			if (listView.mMenuCreator != null) {
				listView.mMenuCreator.create(menu);
			}
			SwipeMenuView menuView = new SwipeMenuView(menu, listView);
			menuView.setOnMenuItemClickListener(this);
			layout = new SwipeLayout(contentView, menuView, null, null);
		} else {
			// A recycled row comes back closed, with its content rebound in place.
			layout = (SwipeLayout) convertView;
			layout.closeMenu();
			// The return value is ignored, so the wrapped adapter must fill and reuse the view it
			// is given rather than return a new one.
			mAdapter.getView(position, layout.getContentView(), parent);
		}
		// Set on both paths so that a reused row reports its new position.
		layout.setPosition(position);
		return layout;
	}

	public abstract void onMenuStateChange(SwipeMenu menu);

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}
}
