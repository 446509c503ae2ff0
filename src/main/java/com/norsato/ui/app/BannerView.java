/*
 * Shows a banner ad in the activity's adBox and handles taps on its close button and its photo.
 * show() starts a BannerLoadThread, which fetches the banner and comes back through showBanner on
 * the UI thread. Once a banner is on screen, later calls only make adBox visible again. Closing
 * clears enabled, so any later show() hides the box. The listener learns whether a banner was
 * shown, not found, or closed.
 */
package com.norsato.ui.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsato.R;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.ad.Banner;
import app.cache.core.CodecUtil;
import com.norsato.ui.BaseActivity;

public final class BannerView implements View.OnClickListener {
	int bannerId;
	BaseActivity activity;
	ZuocheApplication app;
	private View adBox;
	/**
	 * Starts true, and only the close button clears it; nothing shown sets it back to true.
	 */
	private boolean enabled;
	private BannerListener listener;
	/**
	 * 
	 * @param bannerId
	 */
	public BannerView(BaseActivity activity, int bannerId, BannerListener listener) {
		this.app = activity.getZuocheApplication();
		this.activity = activity;
		this.bannerId = bannerId;
		this.listener = listener;
		this.enabled = true;
	}
	/**
	 * adBox is set only after a banner image is displayed, so every call before that, including
	 * one after a failed load, starts a new loading thread.
	 */
	public final void show() {
		if (!enabled) {
			if (null != adBox) {
				adBox.setVisibility(View.GONE);
				// Passing null makes showBanner report onBannerNoFound to the listener.
				showBanner(null);
			}
			return;
		}
		if (null == adBox) {
			BannerLoadThread loader = new BannerLoadThread(this);
			loader.start();
		} else {
			adBox.setVisibility(View.VISIBLE);
		}
	}
	final void showBanner(Banner banner) {
		boolean hasValidBanner = false;
		if (!activity.isDestroyed() && enabled && null != banner) {
			final Bitmap image = banner.loadImage();
			if (null != image) {
				this.adBox = activity.findViewById(R.id.adBox);
				final int adWidth = activity.getMetrics().widthPixels;
				// Keeps a 640:140 aspect ratio: a 720-pixel-wide screen gives 720 * 140 / 640 =
				// 157 pixels tall after integer division.
				final int adHeight = adWidth * 140 / 640;
				final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(adWidth, adHeight);
				this.adBox.setVisibility(View.VISIBLE);
				this.adBox.setLayoutParams(adParams);
				ImageView ivClose = (ImageView) adBox.findViewById(R.id.ivClose);
				ivClose.setOnClickListener(this);
				ImageView ivPhoto = (ImageView) adBox.findViewById(R.id.ivPhoto);
				ivPhoto.setImageBitmap(image);
				final String url = banner.getUrl();
				// The tag carries the URL to onClick; when the URL is blank, the photo gets no
				// click listener at all.
				if (!com.norsato.util.StringUtils.isBlank(url)) {
					ivPhoto.setOnClickListener(this);
					ivPhoto.setTag(url);
				}
				hasValidBanner = true;
			}
		}
		if (null != listener) {
			if (hasValidBanner) {
				listener.onBannerShowed();
			} else {
				listener.onBannerNoFound();
			}
		}
	}
	public interface BannerListener {
		void onBannerShowed();
		void onBannerNoFound();
		void onBannerClosed();
	}
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			enabled = false;
			if (null != adBox) {
				adBox.setVisibility(View.GONE);
			}
			if (null != listener) {
				listener.onBannerClosed();
			}
			break;
		case R.id.ivPhoto:
			if (!com.norsato.util.StringUtils.isBlank((String) v.getTag()))
				try {
					final Intent launchActivity = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
					v.getContext().startActivity(launchActivity);
				} catch (ActivityNotFoundException ex) {
				}
			break;
		}
	}
}
