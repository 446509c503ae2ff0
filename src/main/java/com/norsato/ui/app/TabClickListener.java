/*
 * Selects a tab in MyTabActivity, using the clicked view's tag, converted with CodecUtil.toString,
 * as the tab key.
 */
package com.norsato.ui.app;

import android.view.View;

import app.cache.core.CodecUtil;

final class TabClickListener implements View.OnClickListener {
	private MyTabActivity tabActivity;
	TabClickListener(MyTabActivity tabActivity) {
		this.tabActivity = tabActivity;
	}
	public final void onClick(View view) {
		tabActivity.selectTab(CodecUtil.toString(view.getTag()));
	}
}
