/*
 * Handles a choice from a plan action sheet. The chosen category's label is parsed as a qualified
 * name, and when its id is non-empty a CourseDetailTask loads that course using the activity,
 * route and holder of the RouteChooseListener.
 */
package com.norsato.zuoche.ui;

import app.value.QualifiedName;
import app.cache.core.CodecUtil;
import com.norsato.ui.myview.ActionSheetDialog;
import com.norsato.ui.myview.TrafficItemListener;
import com.norsato.zuoche.traffic.PlanCategory;

class PlanItemClickListener implements TrafficItemListener{
  
	final RouteChooseListener routeListener;
	final ActionSheetDialog viewHolder;
	
	PlanItemClickListener(RouteChooseListener routeChooseListener,
			ActionSheetDialog actionSheetDialog) {
		routeListener=routeChooseListener;
		viewHolder=actionSheetDialog;
	}

	@Override
	public void onTrafficItemSelected(PlanCategory planCategory) {		
		String courseId=QualifiedName.valueOf(planCategory.getLabel()).getId();
		if (!CodecUtil.isNullOrEmpty(courseId)) {
			new CourseDetailTask(routeListener.planDetailActivity, routeListener.planDetailActivity, routeListener.route, routeListener.holder).execute(courseId);
		}
		// The sheet is dismissed whether or not a course was requested.
		viewHolder.dismiss();
	}
	
}
