/*
 * When a LoadingTask's progress dialog is cancelled, cancels the task and interrupts its worker,
 * then calls its onCannel hook.
 */
package com.norsato.ui.app;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	private LoadingTask task;
	CancelListener(LoadingTask task) {
		this.task = task;
	}
	public final void onCancel(DialogInterface dialog) {
		this.task.cancel(true);
		this.task.onCannel();
	}
}
