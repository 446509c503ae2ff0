package com.norsato.zuoche.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norsato.R;

/**
 * Fades out the destination screen's city notice, unless the screen is finishing.
 */
class CityNoticeRunnable implements Runnable {
	final SearchDestActivity activity;

	CityNoticeRunnable(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			SearchDestActivity.hideNoticeView(activity);
			Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
			activity.noticeView.startAnimation(fadeOut);
		}
	}
}
