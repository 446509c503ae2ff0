/*
 * Tab host built on ActivityGroup. onCreate keeps the group's LocalActivityManager. Each time the
 * content view is set, onContentChanged looks up the tab content frame and the tab bar.
 */
package com.norsato.ui.app;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norsato.R;

import java.util.ArrayList;

public class MyMultiTabActivity extends ActivityGroup {
	private ViewGroup contentView;
	private ViewGroup tabBar;
	private int currentTab = -1;
	private LocalActivityManager localActivityManager;
	private ArrayList tabs = new ArrayList(3);
	private int lastTab = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.localActivityManager = getLocalActivityManager();
	}
	public void onContentChanged() {
		super.onContentChanged();
		// The casts require tabContent to be a FrameLayout and tabs to be a LinearLayout;
		// otherwise a ClassCastException is thrown.
		this.contentView = (FrameLayout) findViewById(R.id.tabContent);
		this.tabBar = (LinearLayout) findViewById(R.id.tabs);
	}
}
