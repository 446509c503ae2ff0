/*
 * Reports the outcome of a Tencent SDK UI action on the plan screen as a toast for error, success
 * or cancel; the cancel toast is suppressed while the activity's pendingState equals 5.
 */
package com.norsato.zuoche.ui;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class PlanShareListener implements IUiListener {

	final PlanDetailActivity planDetailActivity;

	PlanShareListener(PlanDetailActivity activity) {
		planDetailActivity = activity;
	}

	@Override
	public void onError(UiError e) {
		planDetailActivity.showToast("哎呀，出错了..");
	}

	@Override
	public void onComplete(Object response) {
		planDetailActivity.showToast("分享成功..");
	}

	@Override
	public void onCancel() {
		if (planDetailActivity.pendingState != 5)
			planDetailActivity.showToast("操作取消..");
	}

}
