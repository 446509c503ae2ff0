package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.traffic.Leg;

/**
 * Click handler bound to one leg. Every click passes that same leg to
 * PlanDetailActivity.loadRouteDetail.
 */
class PlanStopClickListener implements View.OnClickListener {
    final PlanDetailActivity activity;
    final Leg planStop;

    PlanStopClickListener(PlanDetailActivity activity, Leg planStop) {
        this.activity = activity;
        this.planStop = planStop;
    }

    @Override
    public void onClick(View v) {
        PlanDetailActivity.loadRouteDetail(activity, planStop);
    }
}
