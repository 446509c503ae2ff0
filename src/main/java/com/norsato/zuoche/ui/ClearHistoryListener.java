package com.norsato.zuoche.ui;

import android.content.DialogInterface;

/**
 * Confirms clearing the destination history: the list empties and the stored entries are marked
 * cleared.
 */
class ClearHistoryListener implements DialogInterface.OnClickListener {
	final SearchDestActivity activity;

	ClearHistoryListener(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FragmentBaseActivity.hideViews(activity.historyText, activity.clearHistoryText);
		activity.historyAdapter.clearData();
		SearchDestActivity.clearHistory(activity);
	}
}
