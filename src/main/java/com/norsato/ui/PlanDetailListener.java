/*
 * Reruns the route search of a kept plan. When the dialog's button is pressed, the plan's start
 * and end are packed into a RouteKey, and PlanActivity is started with it.
 */
package com.norsato.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.norsato.traffic.Poi;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.TrafficPlan;

/** "重新查询" of an old favourite plan: searches its two ends again. */
final class PlanDetailListener implements DialogInterface.OnClickListener {
	private final HistoryActivity activity;
	private final TrafficPlan plan;

	PlanDetailListener(HistoryActivity activity, TrafficPlan plan) {
		this.activity = activity;
		this.plan = plan;
	}

	/**
	 * The index of the pressed button is ignored, so any button wired to this listener starts the
	 * same search.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Poi from = plan.getFrom(), to = plan.getTo();
		RouteKey key = new RouteKey(from.getName(), to.getName(), from.getKey().getId(), to.getKey().getId(), 0);
		activity.startActivity(new Intent(activity, PlanActivity.class).putExtra("object", key));
	}
}
