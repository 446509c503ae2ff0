package com.norsato.ui;

import android.content.DialogInterface;

/**
 * "确定" in the share screen's delete prompt: empties the text to share.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final MultiShareActivity activity;

	DeleteConfirmListener(MultiShareActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.contentEdit.setText("");
	}
}
