/*
 * Syncs the user's favourite plans, courses and POIs in the background, then shows the set for the
 * open tab on the favourites screen. doInBackground runs the plan, course and POI syncs in that
 * order. After each sync that returns non-null, it reads up to 20 favourites of that type and
 * closes the iterator. onSuccess saves the sync time and refreshes the time shown. It then either
 * fills the list view or shows an empty-list tip, depending on currentTab: 0 is plans, 1 is
 * courses and 2 is POIs.
 */
package com.norsato.zuoche.ui;

import com.norsato.tern.ext.AbstractPagedIterator;
import android.app.Activity;
import android.view.View;

import com.norsato.mobile.persistence.CursorList;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.Date;
import java.util.List;

import app.value.PagedIterator;
import app.cache.core.CodecUtil;
import com.norsato.util.StringUtils;

class MineFavourSyncTask extends LoadingTask {
 public MineFavourSyncTask(MineFavourActivity activity, Activity ownerActivity){
     super(activity,ownerActivity,"同步中",true);
     this.mineFavourActivity=activity;
 }
 final MineFavourActivity mineFavourActivity;
 /**
  * These lists are filled by doInBackground and read by onSuccess. Each one stays null if its sync
  * returned null.
  */
 List plans;
 List pois;
 List courses;
@Override
protected Object doInBackground(Object[] params) {
    if(((TrafficRepository) mineFavourActivity.trafficService).syncPlans()!=null){
        PagedIterator plans_itr = ((TrafficRepository) mineFavourActivity.trafficService)
                .queryFavorites(ZcPlan.class);
        // At most the first 20 favourites are taken, and the iterator is closed right after.
        plans = AbstractPagedIterator.takeItems(plans_itr, 20);
        CursorList.closeQuietly(plans_itr);
        if(!StringUtils.isEmpty(plans)){
            // Plans are geocoded only when at least one was read.
            mineFavourActivity.geocodePlans(plans);
        }
    }
    if(((TrafficRepository) mineFavourActivity.trafficService).syncCourses()!=null){
        PagedIterator courses_itr = ((TrafficRepository) mineFavourActivity.trafficService)
                .queryFavorites(Course.class);
        courses = AbstractPagedIterator.takeItems(courses_itr, 20);
        CursorList.closeQuietly(courses_itr);
    }
    Date date = ((TrafficRepository) mineFavourActivity.trafficService).syncPois(mineFavourActivity);
    if(date!=null){
        // The date is stored on the activity so that onSuccess can write it to the user config as
        // final_synctime.
        mineFavourActivity.lastSyncDate=date;
        PagedIterator pois_itr = ((TrafficRepository) mineFavourActivity.trafficService)
                .queryFavorites(Poi.class);
        pois = AbstractPagedIterator.takeItems(pois_itr, 20);
        CursorList.closeQuietly(pois_itr);
    }
     // Only the POI sync decides the result. If the plan or course sync fails, the task still
     // succeeds; those lists are just left null.
     return date!=null;
}
@Override
protected void onSuccess() {
    mineFavourActivity.appComponent.saveUserConfig("final_synctime", CodecUtil.formatIsoBasic(mineFavourActivity.lastSyncDate));
    mineFavourActivity.refreshSyncTime();
    if (mineFavourActivity.currentTab == 0) {
        if (!StringUtils.isEmpty(plans)) {
            mineFavourActivity.planAdapter.setData(plans);
            mineFavourActivity.showViews(mineFavourActivity.listView);
            // The plans and courses tabs hide the add button; only the POI tab shows it.
            mineFavourActivity.hideViews(new View[]{mineFavourActivity.tipView,mineFavourActivity.addButton});
            mineFavourActivity.listView.setSwipeListener(mineFavourActivity.planSwipeListener);
            mineFavourActivity.listView.setAdapter(mineFavourActivity.planAdapter);
        } else {
            mineFavourActivity.showViews(mineFavourActivity.tipView);
            mineFavourActivity.hideViews(mineFavourActivity.listView);
            mineFavourActivity.tipView.setText("暂无收藏数据");
        }
    } else if (mineFavourActivity.currentTab == 1) {
        if (!StringUtils.isEmpty(courses)) {
            mineFavourActivity.courseAdapter.setData(courses);
            mineFavourActivity.showViews(mineFavourActivity.listView);
            mineFavourActivity.hideViews(new View[]{mineFavourActivity.tipView,mineFavourActivity.addButton});
            // The courses tab also installs planSwipeListener.
            mineFavourActivity.listView.setSwipeListener(mineFavourActivity.planSwipeListener);
            mineFavourActivity.listView.setAdapter(mineFavourActivity.courseAdapter);
        } else {
            mineFavourActivity.showViews(mineFavourActivity.tipView);
            mineFavourActivity.hideViews(mineFavourActivity.listView);
            mineFavourActivity.tipView.setText("暂无收藏数据");
        }
    } else if (mineFavourActivity.currentTab == 2) {
        // On the POI tab the add button is shown whether or not any POIs were loaded.
        mineFavourActivity.showViews(mineFavourActivity.addButton);
        if (!StringUtils.isEmpty(pois)) {
            mineFavourActivity.poiAdapter.setData(pois);
            mineFavourActivity.showViews(mineFavourActivity.listView);
            mineFavourActivity.hideViews(mineFavourActivity.tipView);
            mineFavourActivity.listView.setSwipeListener(mineFavourActivity.poiSwipeListener);
            mineFavourActivity.listView.setAdapter(mineFavourActivity.poiAdapter);
        } else {
            mineFavourActivity.showViews(mineFavourActivity.tipView);
            mineFavourActivity.hideViews(mineFavourActivity.listView);
            mineFavourActivity.tipView.setText("暂无收藏数据");
        }
    }
}
}
