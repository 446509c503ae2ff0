/*
 * Loads reminders for the reminder screen in the background. doInBackground fetches the uncreated
 * reminders from the traffic repository and returns whether the list is non-empty. onSuccess shows
 * the data view, groups the list and renders the groups. onFailure shows the no-data view instead.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.util.StringUtils;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

/*
 * 提醒拉取任务
 */
class AwokeLoadTask extends LoadingTask {
    final AwokeActivity activity;
    /**
     * Filled on the background thread in doInBackground and read afterwards in onSuccess.
     */
    List list;

    public AwokeLoadTask(AwokeActivity activity, Activity appActivity) {
        super(activity, appActivity, "加载中", true);
        this.activity = activity;
    }

    @Override
    protected void onFailure() {
        activity.showViews(activity.noDataView);
        activity.hideViews(activity.dataView);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        list = ((TrafficRepository) activity.trafficService).listUncreatedAwokes();
        return !StringUtils.isEmpty(list);
    }

    // 数据显示
    @Override
    protected void onSuccess() {
        activity.showViews(activity.dataView);
        activity.hideViews(activity.noDataView);

        List groups = activity.groupAwokes(list);
        AwokeActivity.showAwokeGroups(activity, groups);
    }
}
