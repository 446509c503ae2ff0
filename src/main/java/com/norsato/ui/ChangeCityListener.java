package com.norsato.ui;

import android.content.DialogInterface;

/** "Choose another city than the default?" answered yes: the city panel opens. */
final class ChangeCityListener implements DialogInterface.OnClickListener {
	private final InCityActivity activity;

	ChangeCityListener(InCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cityPanel.show();
	}
}
