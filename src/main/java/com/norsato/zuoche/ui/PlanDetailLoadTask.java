/*
 * Refreshes a plan by its id from the app component, then opens its detail view. Modes 4 and 5 go
 * to WalkMapLoadTask. Every other mode takes its start and destination texts from PlanListActivity
 * and is sent as JSON to PlanDetailActivity under extra_value.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import app.cache.core.CodecUtil;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.ui.base.LoadingTask;

class PlanDetailLoadTask extends LoadingTask {
    final PlanListActivity planListActivity;

    private ZcPlan plan;

    public PlanDetailLoadTask(PlanListActivity a, Activity activity, ZcPlan p) {
        super(a, activity, "", true);
        planListActivity = a;
        plan = p;
    }

    protected Object doInBackground(Object[] params) {
        String planId = plan.getKey().getId();
        ZcPlan cp = (ZcPlan) planListActivity.appComponent.getObject(planId);
        // When the component holds no object for the id, the passed plan is used as it is.
        if (null != cp) {
            // The fetched object's data are copied into plan, and then markCreated and flush are
            // called on it.
            plan.copyFrom(cp);
            plan.markCreated();
            plan.flush();
        }
        // plan was dereferenced above, so reaching this line means it is non-null and the task
        // reports success.
        return (null!=plan);
    }

    protected void onSuccess() {
        if ((4==plan.getMode())||(5==plan.getMode())) {
            new WalkMapLoadTask(planListActivity, planListActivity, plan).execute();
        } else {
            Intent intent = new Intent(planListActivity, PlanDetailActivity.class);
            // Both names are taken from the list screen's text fields when the detail opens, and
            // they overwrite the plan's own names.
            plan.setStartName(CodecUtil.toString((Object) planListActivity.startText.getText()));
            plan.setDestination(CodecUtil.toString((Object) planListActivity.destText.getText()));
           
            intent.putExtra("extra_value", JsonNode.toJson(plan, planListActivity.appComponent.getEventBus().find(ZcPlan.class)));
            planListActivity.startActivity(intent);
        }
    }
}
