/*
 * Fetches stations through the traffic repository and returns true only for a non-empty list.
 * onSuccess puts that list into the station adapter and sets the adapter on historyListView, and
 * onFailure shows a toast.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.util.StringUtils;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

class StationLoadTask2 extends LoadingTask {

	final StationNearActivity activity;

	private List list;

	public StationLoadTask2(StationNearActivity activity, Activity hostActivity) {
		super(activity, hostActivity, "加载中", true);
		this.activity=activity;
	}

	@Override
	protected void onSuccess() {
		StationNearAdapter adapter=activity.stationAdapter;
		adapter.list=list;
		adapter.notifyDataSetChanged();
		this.activity.historyListView.setAdapter(this.activity.stationAdapter);
	}

	@Override
	protected void onFailure() {
		activity.showToast("获取站点信息失败!");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params must be a String array with at least one element, and its first element is passed
		// on as cityName.
		String cityName=((String[])params)[0];
		this.list=((TrafficRepository)this.activity.trafficService).findStationsByPoint(cityName);
		
		return !StringUtils.isEmpty(list);
	}

}
