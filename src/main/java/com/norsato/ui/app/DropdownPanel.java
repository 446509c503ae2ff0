package com.norsato.ui.app;

import android.app.Activity;
import android.view.View;

import com.norsato.R;

/**
 * The screen's drop-down panel (the view R.id.dropdownPanel), shown below a bar of the given
 * height in pixels and hidden again.
 */
public final class DropdownPanel {
	private final View panel;

	public DropdownPanel(Activity activity, int top) {
		panel = activity.findViewById(R.id.dropdownPanel);
		panel.setPadding(panel.getPaddingLeft(), top, panel.getPaddingRight(), panel.getPaddingBottom());
	}

	public void show() {
		panel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		panel.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return panel.getVisibility() == View.VISIBLE;
	}
}
