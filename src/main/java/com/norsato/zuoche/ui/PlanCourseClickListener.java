/*
 * Opens the course detail screen for a leg's course; a leg with no course ignores the tap. The
 * course is turned into JSON with a converter found on the event bus for Course. The JSON is
 * wrapped with the course id and name in a NamedEntry and sent with source "travel".
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.view.View;

import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.model.NamedEntry;

class PlanCourseClickListener implements View.OnClickListener {
    private final PlanDetailActivity activity;
    private final Leg leg;

    PlanCourseClickListener(PlanDetailActivity activity, Leg leg) {
        this.activity = activity;
        this.leg = leg;
    }

    public void onClick(View v) {
        Course course = leg.getCourse();
        if (course != null) {
            Intent intent = new Intent(activity, CourseDetailActivity.class);
            String json = JsonNode.toJson(course, activity.appComponent.getEventBus().find(Course.class));
            NamedEntry entry = new NamedEntry(course.getKey().getId(), json);
            course.getCity();
            entry.setName(course.getName());
            // The entry travels as an Intent extra, so NamedEntry must be Serializable or
            // Parcelable.
            intent.putExtra("object", entry);
            intent.putExtra("source", "travel");
            activity.startActivity(intent);
        }
    }
}
