package com.norsato.ui;

import android.app.Activity;
import android.view.View;

/**
 * The header's back button: closes the screen.
 */
final class BackOffClickListener implements View.OnClickListener {
	private final Activity activity;

	BackOffClickListener(Activity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}
}
