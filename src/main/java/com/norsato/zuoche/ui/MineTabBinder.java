package com.norsato.zuoche.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.ui.app.MyTabActivity;

/**
 * Marks the mine tab of the tab bar as the selected one, in the theme colour.
 */
class MineTabBinder implements MyTabActivity.MineViewBinder {
	final MineActivity activity;

	MineTabBinder(MineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void bind(ImageView icon, TextView text) {
		activity.highlightIcons(icon);
		activity.highlightTexts(text);
	}
}
