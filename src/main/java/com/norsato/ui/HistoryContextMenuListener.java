package com.norsato.ui;

import android.view.ContextMenu;
import android.view.View;

import com.norsato.R;

/**
 * The long-press menu of the history lists. The item's order names the list (1 plans, 2 courses,
 * 3 favorites) and its id the action (0 removes the pressed entry, 1 clears the list), as
 * HistoryActivity.onContextItemSelected reads them.
 */
final class HistoryContextMenuListener implements View.OnCreateContextMenuListener {
	private final HistoryActivity activity;

	HistoryContextMenuListener(HistoryActivity activity) {
		this.activity = activity;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
		int order = v.getId() == R.id.lvPlan ? 1 : v.getId() == R.id.lvCourse ? 2 : 3;
		menu.add(0, 0, order, "删除");
		menu.add(0, 1, order, "清空");
	}
}
