/*
 * Waits up to a set number of seconds for a location fix and can show a progress dialog while it
 * waits. onPreExecute registers the task with the provider, and onLocationChanged keeps the best
 * fix seen so far. doInBackground checks that fix once a second. onPostExecute unregisters the
 * task and dismisses the dialog, then passes the fix, which may be null, to the callback unless
 * the task was cancelled. setupDialog must come before execute for the dialog to appear.
 */
package com.norsato.ui.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.norsato.location.LocationFix;
import com.norsato.location.LocationCallback;
import com.norsato.location.LocationProvider;

/**
 * 定位的异步任务
 */
public final class LocationTask extends AsyncTask implements DialogInterface.OnCancelListener, LocationCallback {
	private ProgressDialog progressDialog;
	private boolean started;
	private boolean cancelled;
	private int maxWaitSeconds = 60;
	/**
	 * Integer.MAX_VALUE accepts a fix of any accuracy; requireHighAccuracy lowers the limit to
	 * 200.
	 */
	private int accuracyLimit = Integer.MAX_VALUE;
	private LocationProvider locator;
	private LocationFix lastLocation;
	private LocationTask.LocationCallback callback;
	/**
	 * Create the location task for getting current location
	 * 
	 * @param locator
	 * @param callback
	 */
	public LocationTask(LocationProvider locator, LocationCallback callback) {
		this.callback = callback;
		this.locator = locator;
	}
	public final void setupDialog(Activity owner, String dialogMessage) {
		progressDialog = new ProgressDialog(owner);
		progressDialog.setMessage(dialogMessage);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(this);
		progressDialog.setOwnerActivity(owner);
	}
	public final void setDuration(int seconds) {
		maxWaitSeconds = seconds;
	}
	/**
	 * 期望获取精度较高位置
	 */
	public final void requireHighAccuracy() {
		accuracyLimit = 200;
	}
	protected final void onPreExecute() {
		if (null != progressDialog)
			progressDialog.show();
		locator.addListener(this);
		started = true;
		super.onPreExecute();
	}
	protected final Object doInBackground(Object... params) {
		int i = 0;
		LocationFix result;
		while (true) {
			// One pass per second, so i counts roughly the seconds that have passed.
			SystemClock.sleep(1000);
			if (cancelled) {
				return null;
			}
			result = lastLocation;
			if (i >= maxWaitSeconds) {
				break;
			}
			if (null != result) {
				// 精度足够或GPS未开启时直接返回
				if (result.accuracy <= accuracyLimit || !locator.isGpsEnabled()) {
					return result;
				}
				// 精度不够时最多再等15秒
				if ((maxWaitSeconds - i) > 15) {
					// Example: with 60 seconds and a coarse fix at i=10, i jumps to 45, which
					// leaves 15 more one-second passes before the timeout returns the best fix.
					i = maxWaitSeconds - 15;
				}
			}
			i++;
		}
		return result;
	}
	protected final void onPostExecute(Object lastLocation) {
		final LocationFix location = (LocationFix) lastLocation;
		// started guards against removing a listener that onPreExecute never added.
		if (null != locator && started)
			locator.removeListener(this);
		locator = null;
		this.lastLocation = null;
		if (null != progressDialog) {
			if (!progressDialog.getOwnerActivity().isFinishing()) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
		progressDialog = null;
		// Cancelling only stops the callback; the cleanup above runs anyway.
		if (!cancelled && null != callback)
			callback.onFoundLocation(location);
		callback = null;
		return;
	}
	public final void onLocationChanged(LocationFix location) {
		// Keeps the fix with the smallest accuracy value.
		if ((null == this.lastLocation) || (location.accuracy < lastLocation.accuracy)) {
			this.lastLocation = location;
		}
	}
	public final void onCancel(DialogInterface dialog) {
		cancelled = true;
	}
	public final void cancel() {
		cancelled = true;
	}
	public interface LocationCallback {
		public void onFoundLocation(LocationFix location);
	}
}
