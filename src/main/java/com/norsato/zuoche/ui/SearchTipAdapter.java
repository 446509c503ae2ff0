/*
 * Backs the search suggestion list with CourseMatch items, showing each match's name and, when
 * present, its subject as the address line. Rows are recycled through a SearchTipHolder2 stored in
 * the view tag.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.cache.core.CodecUtil;
import com.norsato.R;
import com.norsato.zuoche.traffic.CourseMatch;

import java.util.ArrayList;
import java.util.List;

class SearchTipAdapter extends BaseAdapter {
    List list;
    LayoutInflater inflater;
    final SearchCourseActivity searchCourseActivity;

    SearchTipAdapter(SearchCourseActivity searchCourseActivity) {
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
        return index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        SearchTipHolder2 holder = null;
        View view = null;
        // A row is inflated and tagged only when no recycled view is passed in.
        if (convertView == null) {
            view = inflater.inflate(R.layout.search_tip_item, null);
            holder = new SearchTipHolder2(this, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SearchTipHolder2) view.getTag();
        }

        CourseMatch match = (CourseMatch) holder.searchTipAdapter.list.get(index);
        String name = match.getName();
        String address = match.getSubject();
        holder.name.setText(name);
        // A null or empty subject hides the address view; otherwise the view is made visible
        // again, since a recycled row may have hidden it for an earlier item.
        if (CodecUtil.isNullOrEmpty(address)) {
            holder.searchTipAdapter.searchCourseActivity.hideViews(holder.address);
        } else {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(address);
        }

        return view;
    }
}
