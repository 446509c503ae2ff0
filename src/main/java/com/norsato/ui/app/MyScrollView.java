/*
 * ScrollView that leaves mostly horizontal gestures to its children. During a touch it sums the
 * absolute x and y movement since ACTION_DOWN, and it declines to intercept while the horizontal
 * total exceeds the vertical one.
 */
package com.norsato.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private float lastX;
	private float lastY;
	private float totalDx;
	private float totalDy;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			totalDx = 0;
			totalDy = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float x = ev.getX();
			float y = ev.getY();
			// Absolute steps are summed, so back-and-forth motion counts fully. For example, x
			// moves of +5 and -5 add 10, not 0.
			totalDx += java.lang.Math.abs(x - lastX);
			totalDy += java.lang.Math.abs(y - lastY);
			lastX = x;
			lastY = y;
			// Mostly horizontal movement is left to the children
			if (totalDx > totalDy) {
				return false;
			}
			break;
		}
		default: {
			break;
		}
		}
		// Otherwise ScrollView's own check decides, so vertical drags still scroll.
		return super.onInterceptTouchEvent(ev);
	}

}
