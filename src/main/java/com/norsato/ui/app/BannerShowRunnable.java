/*
 * Runs on the UI thread after BannerLoadThread posts it, and hands the fetched banner to that
 * loader's BannerView through showBanner.
 */
package com.norsato.ui.app;

import com.norsato.ad.Banner;

final class BannerShowRunnable implements Runnable {
	private BannerLoadThread loader;
	private final Banner banner;
	BannerShowRunnable(BannerLoadThread loader, Banner banner) {
		this.loader = loader;
		this.banner = banner;
	}
	public final void run() {
		loader.view.showBanner(banner);
	}
}
