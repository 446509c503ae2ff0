/*
 * Fetches the metro city list through the activity's system manager inside LoadingTask, fills the
 * city adapter and attaches it to the city list view on success, and shows a toast on failure.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.util.StringUtils;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

/**
 * @ClassName: SubwayCityLoadTask
 * @Description: 异步刷新地铁城市
 */
class SubwayCityLoadTask extends LoadingTask {
	final SubwaySelectCityActivity cityActivity;
	List list;

	public SubwayCityLoadTask(SubwaySelectCityActivity cityActivity, Activity activity) {
		super(cityActivity, activity, "", true);
		this.cityActivity = cityActivity;
	}

	@Override
	protected void onFailure() {
		cityActivity.showToast("加载数据出错了");
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// The list is kept in a field so onSuccess can read it later; the returned flag is false
		// when StringUtils treats the list as empty.
		list = ((CityVisibility) cityActivity.systemManager).getMetroCities();
		return !StringUtils.isEmpty(list);
	}

	@Override
	protected void onSuccess() {
		cityActivity.cityAdapter.setList(list);
		cityActivity.cityListView.setAdapter(cityActivity.cityAdapter);
	}
}
