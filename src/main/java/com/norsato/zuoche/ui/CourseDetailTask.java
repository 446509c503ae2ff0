/*
 * Loads a course by id off the UI thread through the plan screen's traffic service and keeps it in
 * a field. onSuccess stores it on the leg, then redraws that leg's row: the line name, the line
 * colour on the start icon, line and end icon, the stations in between and the stop count.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.Station2;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

/**
 * Loads the course of the line chosen for a ride leg and redraws that leg's views with it.
 */
class CourseDetailTask extends LoadingTask {
    Course course;
    final PlanDetailActivity planDetailActivity;
    final Leg leg;
    final CourseViewHolder holder;

    public CourseDetailTask(PlanDetailActivity planDetailActivity, Activity context, Leg leg, CourseViewHolder holder) {
        super(planDetailActivity, context, "请稍候", true);
        this.planDetailActivity = planDetailActivity;
        this.leg = leg;
        this.holder = holder;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be the course id as a String.
        String courseId = (String) params[0];
        course = (Course) ((TrafficRepository) planDetailActivity.trafficService).getObject(courseId);
        // Returns false when no course was found for the id.
        return course != null;
    }

    @Override
    protected void onSuccess() {
        leg.setCourse(course);
        holder.lineNameText.setText(course.getName());
        PlanDetailActivity.applyLineColor(planDetailActivity, leg, new View[]{holder.startIcon, holder.lineView, holder.destIcon});
        List stations = PlanDetailActivity.getStationsBetween(planDetailActivity, course, leg.getNote(), leg.getHeadsign());
        holder.stationsGroup.removeAllViews();
        // Only the stations between the first and the last get rows: with 5 stations, indices 1 to
        // 3 give three rows.
        if (stations.size() > 2) {
            for (int k = 1; k < stations.size() - 1; k++) {
                TextView tv = (TextView) planDetailActivity.getLayoutInflater()
                        .inflate(R.layout.plandetail_course_item_content, holder.stationsGroup, false);
                tv.setText(((Station2) stations.get(k)).getName());
                holder.stationsGroup.addView(tv);
            }
        }
        // Stops ridden are stations minus one: 5 stations show 坐4站, and with 2 or fewer stations
        // the count is hidden.
        int count = stations.size() - 1;
        if (count > 1) {
            planDetailActivity.showViews(holder.countText);
            holder.countText.setText("坐" + count + "站");
        } else {
            planDetailActivity.hideViews(holder.countText);
        }
    }
}
