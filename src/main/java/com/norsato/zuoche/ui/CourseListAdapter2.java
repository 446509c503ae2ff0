/*
 * Binds a list of LineInfo to the rows of a station's course list, one row per entry, reusing each
 * inflated row through a BusListItemHolder2 stored as the view tag. StationDetailTask assigns list
 * directly and calls notifyDataSetChanged; getCount and getView then read it by position.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.ui.app.Formatter;
import com.norsato.zuoche.traffic.LineInfo;

import java.util.ArrayList;
import java.util.List;

class CourseListAdapter2 extends BaseAdapter {

    StationDetailActivity activity;
    /**
     * Replaced wholesale by StationDetailTask; getCount and getView both read it, so it must not
     * be null.
     */
    List<LineInfo> list = new ArrayList<LineInfo>();
    LayoutInflater inflater;

    CourseListAdapter2(StationDetailActivity owner) {
        this.activity = owner;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View v, ViewGroup parent) {
        BusListItemHolder2 holder = null;
        // A null v means there is no row to recycle, so a row is inflated and a new holder
        // attached as its tag; otherwise the tag set here is read back.
        if (v == null) {
            v = inflater.inflate(R.layout.search_bus_list_item, null);
            holder = new BusListItemHolder2(this, v);
            v.setTag(holder);
        }else {
            holder = (BusListItemHolder2) v.getTag();
        }
        LineInfo info = holder.adapter.list.get(position);

        holder.title.setText(info.getName());
        // For train, flight, ferry, inland_liner and ocean_liner lines the time blocks are hidden
        // through the activity; every other type shows them, with first and last times formatted
        // from minutes.
        if ("train".equals(info.getType()) || "flight".equals(info.getType())||
                "ferry".equals(info.getType()) || "inland_liner".equals(info.getType())
                ||"ocean_liner".equals(info.getType())) {
            holder.adapter.activity.hideViews(holder.startView, holder.destView);
        } else {
            // Visibility is set back to VISIBLE on each bind because a recycled row may have been
            // hidden for a train or ship line earlier.
            holder.startView.setVisibility(View.VISIBLE);
            holder.destView.setVisibility(View.VISIBLE);
            holder.startTime.setText(Formatter.formatMinutes(info.getFirstTime()));
            holder.destTime.setText(Formatter.formatMinutes(info.getLastTime()));
        }
        holder.start.setText(info.getOrigin());
        holder.destName.setText(info.getDestination());
        return v;
    }
}
