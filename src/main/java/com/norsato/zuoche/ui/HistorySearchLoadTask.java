/*
 * Groups the activity's recent plan modes by date in the background and hands the groups to the
 * activity, which then shows the history list.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.util.StringUtils;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

class HistorySearchLoadTask extends LoadingTask {
    private List list;
    final HistorySearchActivity historySearchActivity;
    public HistorySearchLoadTask(HistorySearchActivity activity, Activity context) {
        super(activity, context, "加载中", true);
        this.historySearchActivity = activity;
    }

    @Override
    protected Object doInBackground(Object[] arrPram) {
        String[] arrr = (String[]) arrPram;
        list = ((CityVisibility) this.historySearchActivity.systemManager).groupPlansByDate(historySearchActivity.recentPlanModes);
        // An empty grouping by StringUtils.isEmpty gives a false task result.
        if (StringUtils.isEmpty(list)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onSuccess() {
        // The groups are stored on the activity before showHistoryList is called.
        this.historySearchActivity.schedules = list;
        this.historySearchActivity.showHistoryList();
    }

}
