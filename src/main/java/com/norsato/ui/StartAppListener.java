/*
 * Launches an installed app when its button is clicked, using the package manager's launch intent
 * when the package has one.
 */
package com.norsato.ui;

import android.content.Intent;
import android.view.View;

/**
 * "启动" on a recommended app that is installed: opens that app.
 */
final class StartAppListener implements View.OnClickListener {
	private final RecommendAppActivity.AppListAdapter adapter;
	private final String packageName;
	private final String launchClass;

	StartAppListener(RecommendAppActivity.AppListAdapter adapter, String packageName, String launchClass) {
		this.adapter = adapter;
		this.packageName = packageName;
		this.launchClass = launchClass;
	}

	public final void onClick(View v) {
		Intent intent = v.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
		// A null launch intent falls back to an ACTION_MAIN intent aimed at the given class of the
		// package.
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, launchClass);
		}
		v.getContext().startActivity(intent);
	}
}
