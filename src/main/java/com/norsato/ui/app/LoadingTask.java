package com.norsato.ui.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Shows a progress dialog while running. It then calls onSuccess or onFail unless the task was
 * cancelled or the activity is finishing. Params and Progress are the subclass's own (the one
 * form of the former LoadingTask and ProgressTask).
 */
public abstract class LoadingTask<Params, Progress> extends AsyncTask<Params, Progress, Boolean> {
	private Activity activity;
	protected ProgressDialog progressDialog;
	public LoadingTask(Activity owner, String message) {
		this(owner, message, true);
	}
	public LoadingTask(Activity owner, String message, boolean cancelable) {
		this.activity = owner;
		this.progressDialog = new ProgressDialog(owner);
		this.progressDialog.setMessage(message);
		this.progressDialog.setCancelable(cancelable);
		this.progressDialog.setCanceledOnTouchOutside(cancelable);
		if (cancelable) {
			// Only a cancelable dialog cancels the task on back press or an outside touch.
			progressDialog.setOnCancelListener(new CancelListener(this));
		}
		progressDialog.setOwnerActivity(owner);
	}
	protected void onPreExecute() {
		if (!activity.isFinishing())
			progressDialog.show();
	}
	protected void onPostExecute(Boolean result) {
		if (!isCancelled() && !activity.isFinishing()) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// doInBackground must not return null; unboxing null here throws.
			if (result) {
				onSuccess();
			} else {
				onFail();
			}
		}
		progressDialog = null;
	}
	protected void onSuccess() {
	}
	protected void onFail() {
	}
	protected void onCannel() {
	}
}
