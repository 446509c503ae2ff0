package com.norsato.ui.app;

import com.norsato.R;

/**
 * The page transition the next screen change applies once (MyTabActivity.onPause).
 */
final class PageTransition {
	static int enterAnim;
	static int exitAnim;

	private PageTransition() {
	}

	/** The forward slide used when a screen is started. */
	static void useDefault() {
		enterAnim = R.anim.push_right_in;
		exitAnim = R.anim.push_left_out;
	}

	static void clear() {
		enterAnim = 0;
		exitAnim = 0;
	}
}
