/*
 * Backs the course search result list with LineInfo items. Each row shows the line name, origin
 * and destination, plus first and last times for types that have them. Rows are recycled through a
 * BusListItemHolder kept in the view tag, and the list field starts empty.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.ui.app.Formatter;
import com.norsato.zuoche.traffic.LineInfo;

import java.util.ArrayList;
import java.util.List;

class CourseListAdapter extends BaseAdapter {
    List list;
    LayoutInflater inflater;
    final SearchCourseActivity searchCourseActivity;

    CourseListAdapter(SearchCourseActivity searchCourseActivity) {
        list = new ArrayList();
        this.searchCourseActivity = searchCourseActivity;
        inflater = this.searchCourseActivity.getLayoutInflater();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int index) {
        return list.get(index);
    }

    public long getItemId(int index) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        View view = null;
        BusListItemHolder holder = null;
        // A row is inflated and given a new holder only when no recycled view is passed in.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.search_bus_list_item, null);
            holder = new BusListItemHolder(this, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BusListItemHolder) view.getTag();
        }

        LineInfo info = (LineInfo) holder.courseListAdapter.list.get(index);
        holder.title.setText(info.getName());
        String type = info.getType();
        // Train, flight, ferry and both liner types hide the time rows; every other type shows
        // them, with first and last times formatted from minutes.
        if (("train".equals(type)) || ("flight".equals(type)) || ("ferry".equals(type))
                || ("inland_liner".equals(type)) || ("ocean_liner".equals(type))) {
            holder.courseListAdapter.searchCourseActivity.hideViews(holder.startView, holder.destView);
        } else {
            // Visibility is reset because a recycled row may have been hidden for an earlier item.
            holder.startView.setVisibility(View.VISIBLE);
            holder.destView.setVisibility(View.VISIBLE);
            holder.startTimeView.setText(Formatter.formatMinutes(info.getFirstTime()));
            holder.destTimeView.setText(Formatter.formatMinutes(info.getLastTime()));
        }

        holder.originName.setText(info.getOrigin());
        holder.destName.setText(info.getDestination());

        return view;
    }
}
