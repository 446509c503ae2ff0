/*
 * Receives the focus changes that ClearEditText forwards after updating its clear icon.
 */
package com.norsato.ui.app;

import android.view.View;

public interface FocusChangeCallback {
	public void onFocusChange(View view, boolean hasFocus);
}
