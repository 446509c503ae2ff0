package com.norsato.ui;

import android.content.DialogInterface;

/** Menu 4 of a station around (both links): 2 opens the sell link, 3 the discount link. */
final class AroundPoiOptionsListener implements DialogInterface.OnClickListener {
	private final AroundActivity activity;

	AroundPoiOptionsListener(AroundActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (AroundPoiDialogListener.startOrWalk(activity, which)) {
			return;
		}
		if (2 == which) {
			activity.gotoSell(AroundPoiDialogListener.selected(activity).getSpell());
		} else {
			activity.gotoXq(AroundPoiDialogListener.selected(activity).getShortCode());
		}
	}
}
