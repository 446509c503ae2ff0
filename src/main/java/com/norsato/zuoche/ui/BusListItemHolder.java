/*
 * Caches the views of one bus list row so that CourseListAdapter can fill a recycled row without
 * looking them up again. It keeps its adapter, through which the row's list and activity are
 * reached.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class BusListItemHolder {
    TextView title; //标题
    TextView startTimeView; //出发时间
    TextView destTimeView; //到达时间
    TextView originName; //出发地
    TextView destName; //目的地
    /**
     * These containers hold the start and end time rows, which are hidden for train, flight, ferry
     * and liner types.
     */
    View startView;
    View destView;
    final CourseListAdapter courseListAdapter;

    BusListItemHolder(CourseListAdapter courseListAdapter, View view) {
        this.courseListAdapter = courseListAdapter;

        title = (TextView) view.findViewById(R.id.search_bus_list_item_title);
        startTimeView = (TextView) view.findViewById(R.id.search_bus_list_item_start_time);
        destTimeView = (TextView) view.findViewById(R.id.search_bus_list_item_dest_time);
        originName = (TextView) view.findViewById(R.id.search_bus_list_item_start);
        destName = (TextView) view.findViewById(R.id.search_bus_list_item_dest);
        startView = view.findViewById(R.id.search_bus_startview);
        destView = view.findViewById(R.id.search_bus_destview);
    }
}
