package com.norsato.ui.app;

import android.app.Activity;
import android.view.View;

/** The floating buttons over a screen: each button found by its id reports its clicks to a callback. */
public class FloatingActionMenu {
	/** Told of a click on one of the menu's buttons. */
	public interface ActionCallback extends View.OnClickListener {
	}

	private final Activity activity;

	public FloatingActionMenu(Activity activity) {
		this.activity = activity;
	}

	public void setActionListener(int viewId, ActionCallback callback) {
		View button = activity.findViewById(viewId);
		if (button != null) {
			button.setOnClickListener(callback);
		}
	}
}
