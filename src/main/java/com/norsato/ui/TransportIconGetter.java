package com.norsato.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.norsato.R;

/** The icon of a course type named by an img tag: bus and coach, metro and train, flight, the rest by water. */
final class TransportIconGetter implements Html.ImageGetter {
	private final Context context;

	TransportIconGetter(Context context) {
		this.context = context;
	}

	public final Drawable getDrawable(String type) {
		int id;
		if ("bus".equals(type) || "coach".equals(type)) {
			id = R.drawable.ic_bus_blue;
		} else if ("metro".equals(type) || "train".equals(type)) {
			id = R.drawable.ic_train_blue;
		} else if ("flight".equals(type)) {
			id = R.drawable.ic_flight_blue;
		} else {
			id = R.drawable.ic_inlandliner_blue;
		}
		Drawable d = context.getResources().getDrawable(id);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
}
