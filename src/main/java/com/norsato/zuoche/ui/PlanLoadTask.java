/*
 * Searches transit plans between PlanListActivity's search points and fills the screen with the
 * result. doInBackground builds a Transfer from the from and to points and the plan type and asks
 * the traffic repository for a Route. onSuccess copies names from the route into the text fields
 * and search parameters, updates and saves the PlanMode for the point pair, and chooses the sort
 * and time option lists from the first plan's count. It then hands the segments to both the day
 * and night adapters. onFailure shows the no-result view, and onFinish refreshes night mode.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import app.value.QualifiedName;
import app.cache.core.CodecUtil;
import com.norsato.zuoche.traffic.PlanMode;
import com.norsato.zuoche.traffic.Route;
import com.norsato.zuoche.traffic.Transfer;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import com.norsato.util.StringUtils;

import java.util.Arrays;

class PlanLoadTask extends LoadingTask {
    
    final PlanListActivity planListActivity;
    /**
     * Plan type, passed unchanged into the Transfer query.
     */
    int type;
    /**
     * Route returned by the search; set in doInBackground and read in onSuccess.
     */
    Route plan;

    public PlanLoadTask(PlanListActivity owner, Activity activity, int planType) {
        super(owner, activity, "加载中", true);
        planListActivity = owner;
        type = planType;
    }

    @Override
    protected void onFinish() {
        planListActivity.refreshNightMode();
    }

    @Override
    protected void onFailure() {
        planListActivity.showViews(planListActivity.noResultView);
        planListActivity.hideViews(planListActivity.foundView);
        // The brief notice appears only when the activity reports night time.
        if (planListActivity.isNightTime()) {
            planListActivity.showNoticeBriefly();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String start = planListActivity.searchParam.from.getPoint();
        String dest = planListActivity.searchParam.to.getPoint();

        Transfer trans = new Transfer(start, dest, type);

        plan = ((TrafficRepository) planListActivity.trafficService).searchPlan(trans);
        return (null != plan);
    }

    @Override
    protected void onSuccess() {
        // The route's segments become the activity's pendingList, which both adapters then share.
        planListActivity.pendingList = plan.getSegments();
        String startName = QualifiedName.valueOf(plan.getStart()).getSuffix();
        // destName is the suffix of the route's start code, and it goes into the destination field
        // and the to parameter.
        String destName = QualifiedName.valueOf(plan.getStartCode()).getSuffix();
        // An empty name leaves the current field text and parameter name unchanged.
        if (!CodecUtil.isNullOrEmpty(startName)) {
            planListActivity.startText.setText(startName);
            planListActivity.searchParam.from.setName(startName);
        }
        if (!CodecUtil.isNullOrEmpty(destName)) {
            planListActivity.destText.setText(destName);
            planListActivity.searchParam.to.setName(destName);
        }
        // The key joins the two points with a semicolon, so points A and B give "A;B"; the name
        // updates above do not change the points.
        String key = planListActivity.searchParam.from.getPoint() + ";" + planListActivity.searchParam.to.getPoint();

        PlanMode mode = ((TrafficRepository) planListActivity.trafficService).getPlanMode(key);

        mode.setTag(planListActivity.searchParam.to.getCity());
        mode.setMidName(planListActivity.searchParam.to.getName());
        mode.setEndName(planListActivity.searchParam.to.getPoint());
        mode.setEndCity(planListActivity.searchParam.from.getCity());
        mode.setStartName(planListActivity.searchParam.from.getName());
        mode.setStartCity(planListActivity.searchParam.from.getPoint());
        // refresh and flush run only after all six setters, so the saved mode holds the new
        // values.
        mode.refresh();
        mode.flush();

        // An empty segment list is treated like a failed search and shows the no-result view.
        if (!StringUtils.isEmpty(planListActivity.pendingList)) {
            planListActivity.showViews(planListActivity.foundView);
            planListActivity.hideViews(planListActivity.noResultView);
            // Only the first plan's count picks the option lists.
            ZcPlan p = (ZcPlan) planListActivity.pendingList.get(0);
            if (null != p) {
                // A count of 4096 or 0 selects the sort and start-time options, and 8192 selects
                // the transport and time-period options; any other count keeps the previous lists,
                // which are still pushed to the adapters below.
                switch (p.getCount()) {
                case 4096:
                case 0:
                    planListActivity.sortOptionList = Arrays.asList(planListActivity.sortOptions);
                    planListActivity.timeOptionList = Arrays.asList(planListActivity.startTimeOptions);
                    break;
                case 8192:
                    planListActivity.sortOptionList = Arrays.asList(planListActivity.transportOptions);
                    planListActivity.timeOptionList = Arrays.asList(planListActivity.timePeriodOptions);
                    break;
                default:
                }
                planListActivity.sortAdapter.setList(planListActivity.sortOptionList);
                planListActivity.timeAdapter.setList(planListActivity.timeOptionList);
            }
            // 刷新正常的班次列表
            PlanListAdapter adapter = planListActivity.planAdapter;
            adapter.list = planListActivity.pendingList;
            // The cache is rebuilt at the new list's size, so 7 plans give 7 empty slots and no
            // entry from a previous search is reused.
            adapter.contentCache = new CharSequence[adapter.list.size()];
            adapter.notifyDataSetChanged();

            PlanListAdapter2 nightAdapter = planListActivity.nightPlanAdapter;
            nightAdapter.list = planListActivity.pendingList;
            // The night adapter's labels are reset to the new size in the same way.
            nightAdapter.labels = new CharSequence[nightAdapter.list.size()];
            nightAdapter.notifyDataSetChanged();

            // Only one adapter is attached, chosen by the current nightMode; both already hold the
            // new list.
            if (planListActivity.nightMode) {
                planListActivity.planListView.setAdapter(planListActivity.nightPlanAdapter);
            } else {
                planListActivity.planListView.setAdapter(planListActivity.planAdapter);
            }
        } else {
            planListActivity.showViews(planListActivity.noResultView);
            planListActivity.hideViews(planListActivity.foundView);
        }
    }
}
