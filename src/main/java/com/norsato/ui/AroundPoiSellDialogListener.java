package com.norsato.ui;

import android.content.DialogInterface;

/** Menu 2 of a station around (a sell link): 2 opens the station's sell link. */
final class AroundPoiSellDialogListener implements DialogInterface.OnClickListener {
	private final AroundActivity activity;

	AroundPoiSellDialogListener(AroundActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (!AroundPoiDialogListener.startOrWalk(activity, which)) {
			activity.gotoSell(AroundPoiDialogListener.selected(activity).getSpell());
		}
	}
}
