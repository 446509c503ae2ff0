/*
 * Searches stations for a code and city name in the background, then shows either the result list
 * or a no-result view on SearchStationActivity. The activity's searching flag is set in
 * onPreExecute and cleared in onFinish, so it marks a search in flight.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.util.StringUtils;

import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.ui.model.CityItem;

import java.util.List;

/**搜索车站信息**/
class SearchStationTask extends LoadingTask {
    final SearchStationActivity activity;
    private List list;
    public SearchStationTask(SearchStationActivity owner, Activity host) {
        super(owner, host, "加载中", true);
        this.activity = owner;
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
    protected Object doInBackground(Object[] p1) {
        // The params array must itself be a String[] holding the station code first and the city
        // name second; an Object[] fails the cast and fewer entries throw
        // ArrayIndexOutOfBoundsException.
        String[] strs = (String[]) p1;
        String stationCode = strs[0];
        String cityname = strs[1];
        CityItem ci = new CityItem(stationCode, cityname);
        list = ((TrafficRepository)activity.trafficService).searchStations(ci);
        // True only for a non-empty result.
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
        // The found list replaces the station adapter's list, which is refreshed and set on the
        // list view again.
        activity.stationAdapter.list = list;
        activity.stationAdapter.notifyDataSetChanged();
        activity.stationListView.setAdapter(activity.stationAdapter);

        activity.showViews(activity.topView);
        // The header switches to the search-results label.
        activity.historyTitle.setText("搜索结果");
    }
}
