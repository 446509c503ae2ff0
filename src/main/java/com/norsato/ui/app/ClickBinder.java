package com.norsato.ui.app;

import android.app.Activity;
import android.view.View;

/**
 * Binds click listeners to the views of an activity by id.
 */
public final class ClickBinder {
	private final Activity activity;

	public ClickBinder(Activity activity) {
		this.activity = activity;
	}

	/** A view the layout lacks is skipped. */
	public final void bind(int viewId, View.OnClickListener listener) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}
}
