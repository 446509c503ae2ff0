/*
 * Hides the soft keyboard for ServiceOnline's editContent, taking the input service from that
 * view's context and the window token from the view itself.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable {
	HideKeyboardRunnable(ServiceOnline serviceOnline) {
		this.serviceOnline = serviceOnline;
	}

	@Override
	public void run() {
		Context context = serviceOnline.editContent.getContext();
		InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(serviceOnline.editContent.getWindowToken(), 0);
	}

	final ServiceOnline serviceOnline;
}
