/*
 * Runnable that, when run, tells the PlanDetailActivity's traffic service, cast to
 * TrafficRepository, to sync plans on whatever thread executes it.
 */
package com.norsato.zuoche.ui;

import com.norsato.zuoche.traffic.data.TrafficRepository;

class PlanRefreshRunnable implements Runnable {

	final PlanDetailActivity planActivity;
	
	PlanRefreshRunnable(PlanDetailActivity planActivity) {
		this.planActivity = planActivity;
	}

	public void run() {
		((TrafficRepository)planActivity.trafficService).syncPlans();
	}

}
