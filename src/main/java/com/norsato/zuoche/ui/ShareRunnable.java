/*
 * Shares the given bundle to QQ through the plan screen's Tencent API and listener, and does
 * nothing when that API object is null.
 */
package com.norsato.zuoche.ui;

import android.os.Bundle;

class ShareRunnable implements Runnable{

	final Bundle bundle;
	final PlanDetailActivity planDetailActivity;
	
	
	ShareRunnable(PlanDetailActivity activity, 
			Bundle shareBundle) {
		planDetailActivity=activity;
		bundle=shareBundle;
	}
	
	@Override
	public void run() {
		if (planDetailActivity.tencentApi != null) {
			planDetailActivity.tencentApi.shareToQQ(planDetailActivity, bundle, planDetailActivity.tencentListener);
		}
	}
	
}
