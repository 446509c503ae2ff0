/*
 * Shows search-history stations, each row with the name above its city, from an untyped list that
 * setList replaces and clearItems empties, each followed by notifyDataSetChanged. getData returns
 * the same list object, so changes made through it show only after the next refresh.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.zuoche.traffic.StationMode;

import java.util.ArrayList;
import java.util.List;

class SearchHistoryAdapter2 extends BaseAdapter {

    SearchStationActivity activity;

    private List list = new ArrayList();
    LayoutInflater inflater;

    SearchHistoryAdapter2(SearchStationActivity owner) {
        this.activity = owner;
        this.inflater = activity.getLayoutInflater();
    }

    public void clearItems(){
        // Empties the current list object itself, so a list handed in through setList is cleared
        // for its caller too.
        this.list.clear();
        notifyDataSetChanged();
    }

    public void setList(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public List getData(){
        return this.list;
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
        SearchHistoryViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.search_history_list_item, null);
            holder = new SearchHistoryViewHolder(this, v);
            v.setTag(holder);
        } else {
            holder = (SearchHistoryViewHolder) v.getTag();
        }
        // Entries must be StationMode or the cast throws; a null entry leaves the recycled row's
        // old text in place.
        StationMode item = (StationMode)holder.adapter.list.get(position);
        if (item != null) {
            String name = item.getName();
            String city = item.getCity();
            holder.contentView.setText(name);
            holder.noteView.setText(city);
        }
        return v;
    }
}
