/*
 * Fetches the banner for the view's bannerId from the AdService on a background thread, then posts
 * a BannerShowRunnable so that showBanner runs on the activity's UI thread.
 */
package com.norsato.ui.app;

import com.norsato.ad.AdService;
import com.norsato.ad.Banner;

/**
 * 加载Banner并在UI线程中显示的线程
 */
final class BannerLoadThread extends Thread {
	final BannerView view;
	BannerLoadThread(BannerView view) {
		this.view = view;
	}
	public final void run() {
		AdService adService = (AdService) view.app.getDataSource().getService(AdService.class);
		final Banner banner = adService.getBanner(view.bannerId);
		view.activity.runOnUiThread(new BannerShowRunnable(this, banner));
	}
}
