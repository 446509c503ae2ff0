package com.norsato.zuoche.ui;

import android.content.Intent;
import android.view.View;

import com.norsato.zuoche.traffic.PlanMode;
import com.norsato.zuoche.ui.model.PoiInfo;
import com.norsato.zuoche.ui.model.PoiRange;

/**
 * Runs a past search again: opens the plan list for the start and end kept in one history entry.
 */
class PlanSearchClickListener implements View.OnClickListener {
    final HistorySearchActivity activity;
    final PlanMode planMode;

    PlanSearchClickListener(HistorySearchActivity activity, PlanMode planMode) {
        this.activity = activity;
        this.planMode = planMode;
    }

    @Override
    public void onClick(View v) {
        // Both ends are read back from the fields PlanLoadTask stores in the mode.
        PoiInfo from = new PoiInfo(planMode.getStartCity(), planMode.getStartName(), null, planMode.getEndCity());
        PoiInfo to = new PoiInfo(planMode.getEndName(), planMode.getMidName(), null, planMode.getTag());
        Intent intent = new Intent(activity, PlanListActivity.class);
        intent.putExtra("startDestParam", PoiRange.create(from, to, true));
        activity.startActivity(intent);
    }
}
