package com.norsato.ui;

import android.content.DialogInterface;

/**
 * The metro map's city choice: shows the picked city's map.
 */
final class MetroCityPickListener implements DialogInterface.OnClickListener {
	private final MetroActivity activity;

	MetroCityPickListener(MetroActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onChangeCity(MetroActivity.cityNames[which]);
	}
}
