package com.norsato.ui;

import android.content.DialogInterface;

/** "Switch to the city you are in?" answered yes: that city becomes the current one. */
final class ConfirmChangeListener implements DialogInterface.OnClickListener {
	private final InCityActivity activity;
	private final String city;

	ConfirmChangeListener(InCityActivity activity, String city) {
		this.activity = activity;
		this.city = city;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setCityText(city);
		activity.cityService.setCurrentCity(city);
		activity.refreshLastCity();
	}
}
