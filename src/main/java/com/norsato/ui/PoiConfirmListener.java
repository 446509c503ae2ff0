package com.norsato.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

/** "是" of the same-place confirmation: the place picked on the map is saved over the old one. */
final class PoiConfirmListener implements DialogInterface.OnClickListener {
	private final CommonPoiEditActivity activity;

	PoiConfirmListener(CommonPoiEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// As when no place was kept there: the nickname is asked unless the slot gives it.
		if (TextUtils.isEmpty(activity.objectExtra)) {
			activity.showDialog(CommonPoiEditActivity.DIALOG_ID_EDIT);
		} else {
			activity.onSelectedPoi(activity.objectExtra);
		}
	}
}
