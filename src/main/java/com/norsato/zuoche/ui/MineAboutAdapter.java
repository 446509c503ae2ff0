/*
 * Shows a list of strings for the about screen, one text row each, inflating the timer_select_item
 * layout and caching its text view in a MineAboutViewHolder tag. setItems swaps in a new list and
 * refreshes; a null list is ignored, so the adapter keeps its old items.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

/** 关于我们 列表数据适配器 */
class MineAboutAdapter extends BaseAdapter {

    MineAboutActivity activity;
    List<String> items = new ArrayList<String>();
    LayoutInflater inflater;

    MineAboutAdapter(MineAboutActivity owner) {
        this.activity = owner;
        this.inflater = activity.getLayoutInflater();
    }

    public void setItems(List<String> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineAboutViewHolder holder = null;
        String item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timer_select_item, null);
            // The holder is built with a null view; its name field is filled just below from the
            // inflated row instead.
            holder = new MineAboutViewHolder(this.activity, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            // Recycled rows must come from this adapter, since the tag is cast to
            // MineAboutViewHolder.
            holder = (MineAboutViewHolder) convertView.getTag();
        }
        holder.name.setText(item);
        return convertView;
    }
}
