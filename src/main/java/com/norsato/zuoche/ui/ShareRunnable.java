package com.norsato.zuoche.ui;

import android.os.Bundle;

class ShareRunnable implements Runnable{

	final Bundle bundle;
	final PlanDetailActivity planDetailActivity;
	
	
	ShareRunnable(PlanDetailActivity activity, 
			Bundle bundle1) {
		planDetailActivity=activity;
		bundle=bundle1;
	}
	
	@Override
	public void run() {
		// Does nothing while tencentApi is null.
		if (planDetailActivity.tencentApi != null) {
			planDetailActivity.tencentApi.shareToQQ(planDetailActivity, bundle, planDetailActivity.tencentListener);
		}
	}
	
}
