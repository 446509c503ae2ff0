package com.norsato.ui;

import android.content.DialogInterface;

import com.norsato.traffic.PoiHistory;

/**
 * The place input's delete choice: 0 deletes the long-pressed history entry, 1 all of them; the
 * default list is then rebuilt.
 */
final class DeleteChoiceListener implements DialogInterface.OnClickListener {
	private final PoiInputActivity activity;

	DeleteChoiceListener(PoiInputActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (0 == which) {
			// A history entry's place holds the entry's id
			activity.getDataSource().getRepository(PoiHistory.class).evict(activity.selectedItem.remoteKey);
		} else {
			activity.poiSource.deleteAll(PoiHistory.class);
		}
		activity.displayedPois = null;
		activity.initDefaultPois();
		activity.adapter.setData(activity.displayedPois);
	}
}
