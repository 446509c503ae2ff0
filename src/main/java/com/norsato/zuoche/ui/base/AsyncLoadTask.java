package com.norsato.zuoche.ui.base;

import android.app.Activity;
import android.os.AsyncTask;

import app.cache.core.CodecUtil;

import com.norsato.R;
import com.norsato.ui.myview.LoadingDialog;

/**
 * Extensions to the standard AsyncTask that link the fragment calling it. Results are ignored once
 * the fragment is destroyed or the task is cancelled.
 */
public abstract class AsyncLoadTask extends AsyncTask {

	/**
	 * Results reach onSuccess or onFailure only while this fragment's destroyed flag is false.
	 */
	final BaseFragment fragment;
	private LoadingDialog progressDialog;

	public AsyncLoadTask(BaseFragment fragment, Activity activity) {
		this.fragment = fragment;
		if (!(CodecUtil.isNullOrEmpty(""))) {
			progressDialog = new LoadingDialog(activity, "", true, R.drawable.loading, new FragmentCancelCallback(this, fragment));
			progressDialog.setOnCancelListener(new FragmentCancelListener(this, fragment));
			progressDialog.setOwnerActivity(activity);
		}
	}

	// optional functions to be overriden when extending this class
	protected void onFailure() {

	}

	protected void onCancel() {
		// Cancels with interruption, so the background work may be stopped mid-run; AsyncTask then
		// calls onCancelled instead of onPostExecute.
		super.cancel(true);
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected abstract void onSuccess();

	@Override
	protected void onPreExecute() {
		if (this.progressDialog != null) {
			// The dialog is not shown for a dead fragment or an already cancelled task; the
			// isShowing check prevents a second show.
			if (!fragment.destroyed && !isCancelled()) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground must return a Boolean; a null result fails when it is unboxed in
		// handleResult.
		handleResult((Boolean) result);
	}

	protected void handleResult(Boolean result) {
		// Callbacks and the dialog close run only for a live, uncancelled task; the dialog
		// reference is dropped either way.
		if (!isCancelled() && !fragment.destroyed) {
			if (result) onSuccess();
			else onFailure();
			if (this.progressDialog != null)
				this.progressDialog.close();
		}
		this.progressDialog = null;
	}
}
