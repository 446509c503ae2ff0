/*
 * Backs a city list view with the CityEntry objects in list and shows each entry's name in one
 * row. Each inflated row keeps a ContentViewHolder as its tag, so the text view is looked up only
 * once per row. Callers fill list directly, and it starts empty.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

import geo.CityEntry;

class CityListAdapter extends BaseAdapter {
    CityListAdapter(CitySelectActivity activity){
        this.citySelectActivity=activity;
        this.inflater=citySelectActivity.getLayoutInflater();
    }
    final CitySelectActivity citySelectActivity;
    /**
     * Elements must be CityEntry objects, because getItem and getView cast each one.
     */
    List list = new ArrayList();
    LayoutInflater inflater;
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return (CityEntry)list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is attached as the tag.
        if (convertView == null) {
             convertView = inflater.inflate(R.layout.list_item_content, null);
             holder = new ContentViewHolder(this,convertView);
             convertView.setTag(holder);
        } else {
           holder = (ContentViewHolder) convertView.getTag();
        }
        holder.contentText.setText(((CityEntry)holder.adapter.list.get(position)).getName());
        return convertView;
    }
}
