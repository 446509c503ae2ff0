/*
 * Opens a route chooser for one leg. A tap parses the leg's via string into PlanCategory entries
 * with CacheKeyUtils and builds an ActionSheetDialog over them that back or an outside touch can
 * cancel. It then attaches a PlanItemClickListener holding this listener and the dialog, which
 * gives it the leg and holder.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import app.common.text.util.CacheKeyUtils;

import com.norsato.ui.myview.ActionSheetDialog;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.PlanCategory;

import java.util.List;

class RouteChooseListener implements View.OnClickListener {
    final Leg route;
    final PlanDetailActivity planDetailActivity;
    final CourseViewHolder holder;

    RouteChooseListener(PlanDetailActivity activity, Leg leg, CourseViewHolder holder) {
        planDetailActivity = activity;
        route = leg;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String via = route.getVia();
        List planCategories = CacheKeyUtils.parseList(planDetailActivity.appComponent, PlanCategory.class, via);
        ActionSheetDialog dialog = new ActionSheetDialog(planDetailActivity, planCategories);
        dialog.setTitle("请选择线路");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.listener = new PlanItemClickListener(this, dialog);
    }
}
