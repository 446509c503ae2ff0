package com.norsato.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "下载" on a recommended app that is not installed: opens its address to fetch it.
 */
final class DownloadAppListener implements View.OnClickListener {
	private final String url;

	DownloadAppListener(RecommendAppActivity.AppListAdapter adapter, String packageName, String url) {
		this.url = url;
	}

	public final void onClick(View v) {
		v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
