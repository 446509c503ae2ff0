package com.norsato.ui.myview;

import android.view.View;
import android.view.animation.Animation;

/**
 * When an item's shrink animation ends, takes the item out of the container.
 */
final class RemoveAnimationListener implements Animation.AnimationListener {
	private final ImagePreviousView owner;
	private final View view;

	RemoveAnimationListener(ImagePreviousView owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	public final void onAnimationStart(Animation animation) {
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		owner.new RemoveViewTask().execute(new View[] { view });
	}
}
