package com.norsato.ui;

import android.content.DialogInterface;

/** Menu 3 of a station around (a discount link): 2 opens the station's discount link. */
final class AroundPoiOptionListener implements DialogInterface.OnClickListener {
	private final AroundActivity activity;

	AroundPoiOptionListener(AroundActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (!AroundPoiDialogListener.startOrWalk(activity, which)) {
			activity.gotoXq(AroundPoiDialogListener.selected(activity).getShortCode());
		}
	}
}
