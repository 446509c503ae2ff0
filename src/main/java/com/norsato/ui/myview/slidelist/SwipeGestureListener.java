package com.norsato.ui.myview.slidelist;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Marks the row as moved when a leftward fling is long and fast enough, so the release opens the
 * menu even if the finger went less than half the menu's width.
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

	final SwipeLayout layout;

	SwipeGestureListener(SwipeLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		layout.mMoved = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e1.getX() - e2.getX() > layout.mSwipeThresholdPx
				&& velocityX < layout.mFlingVelocityPx) {
			layout.mMoved = true;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
