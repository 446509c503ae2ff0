/*
 * Lists timer option strings for the user service screen, one text row each, and recycles rows
 * through a TimerItemHolder kept in the view tag.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

class TimerSelectAdapter extends BaseAdapter {
    List items;
    LayoutInflater inflater;
    final UserServiceActivity userServiceActivity;

    TimerSelectAdapter(UserServiceActivity userServiceActivity, PlaceholderHolder placeholderHolder) {
        items = new ArrayList();
        this.userServiceActivity = userServiceActivity;
        inflater = this.userServiceActivity.getLayoutInflater();
    }

    /**
     * A null list is ignored and the current items are kept; otherwise the given list replaces
     * them and the view refreshes.
     */
    public void setItems(List items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Items must be strings, since getItem and getView cast each one.
     */
    @Override
    public Object getItem(int index) {
        String item = (String) items.get(index);
        return item;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        String temp = (String) items.get(index);
        View view = null;
        TimerItemHolder holder = null;

        if (convertView == null) {
            view = inflater.inflate(R.layout.timer_select_item, null);
            holder = new TimerItemHolder(this.userServiceActivity, null);
            // The text view is set here because the holder's constructor looks nothing up.
            holder.name = (TextView) view.findViewById(R.id.tv_content);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TimerItemHolder) view.getTag();
        }

        holder.name.setText(temp);

        return view;
    }

}
