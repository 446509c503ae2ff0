/*
 * Tapping the bound view hands its Leg to PlanDetailActivity.loadRouteDetail.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.traffic.Leg;

class PlanClickListener implements View.OnClickListener {
	final PlanDetailActivity planDetailActivity;
	final Leg plan;

	PlanClickListener(PlanDetailActivity a, Leg p) {
		planDetailActivity = a;
		plan = p;
	}

	@Override
	public void onClick(View v) {
		planDetailActivity.loadRouteDetail(plan);
	}
}
