/*
 * Holds the views of one ride leg row, so that CourseDetailTask can redraw that row once the leg's
 * course is loaded.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one ride leg on the plan detail screen; PlanDetailActivity fills every field after
 * inflating the row.
 */
class CourseViewHolder {
    final PlanDetailActivity activity;
    final View view;
    ImageView modeIcon;
    TextView lineNameText;
    TextView startText;
    ImageView startIcon;
    TextView directionText;
    View lineView;
    TextView courseText;
    /**
     * Shown only when more than one stop is ridden.
     */
    TextView countText;
    View optionView;
    TextView optionText;
    ImageView optionIcon;
    /**
     * Emptied on each course load, then given one row per inner station.
     */
    ViewGroup stationsGroup;
    ImageView destIcon;
    TextView destText;
    TextView stationsDetailText;
    TextView ticketText;
    View timeView;
    TextView timeStartText;
    TextView timeDestText;
    View timeStartView;
    View timeDestView;

    CourseViewHolder(PlanDetailActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
}
