/*
 * Listens to ClearEditText's shake animation. When the shake starts, it can focus the field and
 * show the soft keyboard, then shows a toast unless the message is null or empty. Repeat and end
 * do nothing.
 */
package com.norsato.ui.app;

import android.view.animation.Animation;

import app.cache.core.CodecUtil;

class ClearTextAnimationListener implements Animation.AnimationListener {

	final ClearEditText clearEditText;
	final boolean showKeyboard;
	final String message;
	
	ClearTextAnimationListener(ClearEditText clearEditText, boolean keyboard, String message) {
		this.clearEditText = clearEditText;
		this.showKeyboard = keyboard;
		this.message = message;
	}
	
	public void onAnimationStart(Animation animation) {
		if (showKeyboard) {
			clearEditText.showKeyboard();
		}
		if (!CodecUtil.isNullOrEmpty(this.message)){
			// Duration 0 is the value of Toast.LENGTH_SHORT, in the same parameter where
			// ToastHandler passes Toast lengths.
			AppUtils.toast(this.clearEditText.activity, this.message, 0);
		}
	}
	
	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
    }
}
