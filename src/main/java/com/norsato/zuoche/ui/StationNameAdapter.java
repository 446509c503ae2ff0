/*
 * Shows a plain list of names. Each element is cast to CityEntry and its name is put into a
 * ListItemHolder that is recycled through the row's tag.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import geo.CityEntry;

import java.util.ArrayList;
import java.util.List;

class StationNameAdapter extends BaseAdapter {
    final StationChooseActivity activity;

    /**
     * Every element has to be a CityEntry; getView casts it without a check and any other type
     * throws ClassCastException.
     */
    List list = new ArrayList<>();
    LayoutInflater inflater;

    StationNameAdapter(StationChooseActivity alboardLine) {
        this.activity = alboardLine;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are inflated with a null parent, hence the suppressed lint warning.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ListItemHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_content, null);
            holder = new ListItemHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (ListItemHolder) view.getTag();
        }

        holder.contentText.setText(((CityEntry) holder.adapter.list.get(pos)).getName());
        return view;
    }
}
