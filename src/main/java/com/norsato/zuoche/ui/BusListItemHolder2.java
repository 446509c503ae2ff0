/*
 * Caches the text and container views of one bus list row, found once by id when the row is
 * inflated, so CourseListAdapter2 can refill recycled rows without repeated lookups; it also keeps
 * the adapter so getView can reach its list and activity.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class BusListItemHolder2 {
    final CourseListAdapter2 adapter;
    TextView title, startTime, destTime, start, destName;
    /**
     * Wrap the start and destination time blocks, which are shown or hidden per line type.
     */
    View startView;
    View destView;

    BusListItemHolder2(CourseListAdapter2 adapter, View v) {
        this.adapter = adapter;
        this.title = (TextView)v.findViewById(R.id.search_bus_list_item_title);
        this.startTime = (TextView)v.findViewById(R.id.search_bus_list_item_start_time);
        this.destTime = (TextView)v.findViewById(R.id.search_bus_list_item_dest_time);
        this.start = (TextView)v.findViewById(R.id.search_bus_list_item_start);
        this.destName = (TextView)v.findViewById(R.id.search_bus_list_item_dest);

        this.startView = v.findViewById(R.id.search_bus_startview);
        this.destView = v.findViewById(R.id.search_bus_destview);
    }
}
