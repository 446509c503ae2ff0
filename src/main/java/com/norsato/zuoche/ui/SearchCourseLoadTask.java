/*
 * Searches for courses between a start and an end place name in the background and lists the
 * matches. The activity's searching flag is set in onPreExecute and cleared in onFinish. A
 * non-empty result shows the result view, gives the list to the result adapter and shows the
 * history title relabelled as search results. An empty result shows the no-result view.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.util.StringUtils;
import com.norsato.zuoche.traffic.PlaceRef;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

class SearchCourseLoadTask extends LoadingTask {
    final SearchCourseActivity activity;
    /**
     * Written on the background thread and read in onSuccess.
     */
    private List list;

    public SearchCourseLoadTask(SearchCourseActivity activity,
                                Activity appActivity) {
        super(activity, appActivity, "加载中", true);
        this.activity = activity;
    }

    @Override
    protected void onFinish() {
        activity.searching = false;
    }

    @Override
    protected void onFailure() {
        activity.showViews(activity.noResultView);
        activity.hideViews(activity.resultView);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // params must hold the start name first and the end name second.
        String[] params = (String[]) objects;
        String startName = params[0];
        String endName = params[1];

        PlaceRef placeRef = new PlaceRef(startName, endName, -1);
        list = ((TrafficRepository) activity.trafficService).searchTrafficCourses(placeRef);
        return !StringUtils.isEmpty(list);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.searching = true;
    }

    @Override
    protected void onSuccess() {
        activity.showViews(activity.resultView);
        activity.hideViews(activity.noResultView);
        activity.resultAdapter.list = list;
        activity.resultAdapter.notifyDataSetChanged();
        // The adapter is attached again because the same list view can be showing another adapter,
        // such as the one SearchResultRunnable sets.
        activity.listView.setAdapter(activity.resultAdapter);

        activity.showViews(activity.historyTitle);
        activity.historyTitle.setText("搜索结果");
    }
}
