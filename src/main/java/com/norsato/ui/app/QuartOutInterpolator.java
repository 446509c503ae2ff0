/*
 * Eases out by computing (t − 1)^5 + 1, moving fast at first and slowing toward 1.
 */
package com.norsato.ui.app;

import android.view.animation.Interpolator;

final class QuartOutInterpolator implements Interpolator {
	public float getInterpolation(float input) {
		input -= 1.0f;
		return input * (input * input * input * input) + 1.0f;
	}
}
