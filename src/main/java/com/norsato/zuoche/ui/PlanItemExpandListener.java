/*
 * Toggles a course row between expanded and collapsed. The choice rests on whether the station
 * detail text is showing, and the label and arrow icon are swapped to match.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.R;

class PlanItemExpandListener implements View.OnClickListener {
    private final PlanDetailActivity activity;
    private final CourseViewHolder holder;

    PlanItemExpandListener(PlanDetailActivity activity, CourseViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    public void onClick(View v) {
        // isShown is also false when any ancestor is hidden, so a row inside a hidden parent is
        // treated as collapsed.
        if (!holder.stationsDetailText.isShown()) {
            holder.optionText.setText("收起");
            activity.showViews(holder.stationsGroup, holder.stationsDetailText);
            holder.optionIcon.setImageResource(R.drawable.arrow_up_blue);
        } else {
            holder.optionText.setText("展开");
            activity.hideViews(holder.stationsGroup, holder.stationsDetailText);
            holder.optionIcon.setImageResource(R.drawable.arrow_down_blue);
        }
    }
}
