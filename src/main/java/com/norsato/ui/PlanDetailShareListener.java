/*
 * Shares a plan's summary, chosen by the index of the picked item: 0 and 1 send it through WeChat,
 * 2 copies it to the clipboard, 3 opens the system chooser, and any higher index calls the
 * activity's multishare.
 */
package com.norsato.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.norsato.wxapi.WXShareHelper;

/** The share choices of the plan: WeChat friend, moments, copy, other apps, one-key share. */
final class PlanDetailShareListener implements DialogInterface.OnClickListener {
	private final PlanDetailActivity activity;

	PlanDetailShareListener(PlanDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		String text = "【@易行通 方案分享】" + activity.plan.getSummary();
		if (which < 2) {
			// Index 1 passes true, the moments target; index 0 passes false.
			new WXShareHelper(activity).sendText(text, 1 == which);
		} else if (2 == which) {
			((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
		} else if (3 == which) {
			activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null));
		} else {
			activity.multishare();
		}
	}
}
