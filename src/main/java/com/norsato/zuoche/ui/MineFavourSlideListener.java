/*
 * Handles taps on the swipe menu of a favourites row. It acts on whichever tab is current: plans
 * on tab 0, courses on tab 1 and places on tab 2.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.slidelist.OnMenuItemClickListener;
import com.norsato.ui.myview.slidelist.SwipeMenu;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.ZcPlan;

class MineFavourSlideListener implements OnMenuItemClickListener {
	final MineFavourActivity activity;

	MineFavourSlideListener(MineFavourActivity activity) {
		this.activity = activity;
	}
	/**
	 * item 的左滑菜单点击响应
	 */
	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 1 acts on the place adapter whatever currentTab is.
		switch (index) {
		case 0:
			// 删除路线或线路，地点则打开编辑框
			if(activity.currentTab==0){
				// The item is looked up before remove(position), because removal shifts the later
				// rows.
				ZcPlan plan = activity.planAdapter.getPlanItem(position);
				plan.reopen();
				plan.markCreated();
				plan.flush();
				activity.planAdapter.remove(position);
			}
			if(activity.currentTab==1){
				Course course = activity.courseAdapter.getCourseItem(position);
				course.markInvalid();
				course.refresh();
				course.flush();
				activity.courseAdapter.remove(position);
			}
			if(activity.currentTab==2){
				Poi selectItem = activity.poiAdapter.getPoiItem(position);
				activity.showPoiEditDialog(selectItem);
			}
			break;

		case 1: // 删除地点
			Poi poi_tmp = activity.poiAdapter.getPoiItem(position);
			// This uses the same markInvalid, refresh and flush sequence as courses on tab 1.
			poi_tmp.markInvalid();
			poi_tmp.refresh();
			poi_tmp.flush();
			activity.poiAdapter.remove(position);
			break;
		}
	} 
}
