/*
 * List adapter of ZcPlan rows for PlanListActivity, installed by PlanLoadTask when night mode is
 * on. The list and the labels array are assigned from outside. Each row's view is inflated once,
 * wrapped in a PlanCourseHolder kept as its tag, and filled by holder.init with the row position.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.zuoche.traffic.ZcPlan;

import java.util.ArrayList;
import java.util.List;

class PlanListAdapter2 extends BaseAdapter {

    LayoutInflater inflater;
    List list;
    /**
     * Sized to the list by PlanLoadTask each time the list is replaced; the constructor does not
     * set it, so it is null until then.
     */
    CharSequence[] labels;
    final PlanListActivity activity;

    public PlanListAdapter2(PlanListActivity a) {
        list = new ArrayList();
        activity = a;
        inflater = a.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return (ZcPlan) list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Typed form of getItem; an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public ZcPlan getPlan(int index) {
        return (ZcPlan) list.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        PlanCourseHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.planlist_simple_listitem, null);
            holder = new PlanCourseHolder(this, convertView);
            // 缓存实例
            convertView.setTag(holder);
        } else {
            holder = (PlanCourseHolder) convertView.getTag();
        }
        // init runs for new and recycled rows alike, so a reused view always shows the current
        // position.
        holder.init(position);
        return convertView;
    }
}
