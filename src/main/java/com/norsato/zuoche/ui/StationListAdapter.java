/*
 * Lists stations found by a search, numbering the rows from 1 and showing each station's code, and
 * reuses rows through a StationItemHolder tag. SearchStationTask assigns list directly.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.zuoche.traffic.Station;

import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.List;

class StationListAdapter extends BaseAdapter {
    SearchStationActivity activity;
    /**
     * Must not be null; getCount and getView read it on every call.
     */
    List<Station> list = new ArrayList<Station>();
    LayoutInflater inflater;

    StationListAdapter(SearchStationActivity a) {
        this.activity = a;
        this.inflater = a.getLayoutInflater();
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
    public View getView(int position, View v, ViewGroup parent) {
        StationItemHolder h = null;
        if (v == null) {
            v = inflater.inflate(R.layout.search_station_list_item, null);
            h = new StationItemHolder(this, v);
            v.setTag(h);
        } else {
            h = (StationItemHolder)v.getTag();
        }
        Station si = h.adapter.list.get(position);
        // Positions start at zero, so the first row shows 1 (position 0 + 1).
        h.icon.setText(CodecUtil.toString(Integer.valueOf(position + 1)));
        h.name.setText(si.getStationCode());
        return v;
    }
}
