/*
 * Empties its ClearEditText on any message, whatever its contents, then calls the field's
 * OnClearListener if one is set.
 */
package com.norsato.ui.app;

import android.os.Handler;
import android.os.Message;

class ClearTextHandler extends Handler {
	
	final ClearEditText clearEditText;
	
	ClearTextHandler(ClearEditText clearEditText){
		this.clearEditText = clearEditText;
	}
	
	public void handleMessage(Message msg) {
		clearEditText.setText(null);
		if (clearEditText.clearListener != null) {
			clearEditText.clearListener.onCleared();
		}
	}
	
}
