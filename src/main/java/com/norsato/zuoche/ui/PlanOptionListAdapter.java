/*
 * Lists time options for the plan list, highlighting the row at selectedPosition with an icon in
 * the theme colour and hiding the icon elsewhere. Rows are reused through a PlanOptionItemHolder
 * kept as the view tag.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**出行方案筛选条件**/
class PlanOptionListAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row, starting at the first; a change shows only after
     * notifyDataSetChanged.
     */
    int selectedPosition = 0;
    PlanListActivity activity;
    private List list = new ArrayList();
    LayoutInflater inflater ;

    PlanOptionListAdapter (PlanListActivity a) {
        this.activity = a;
        this.inflater = a.getLayoutInflater();
    }

    public void setList(List list) {
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanOptionItemHolder h = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.planlist_view_option_list_item, null);
            h = new PlanOptionItemHolder(this, convertView);
            convertView.setTag(h);
        } else {
            h = (PlanOptionItemHolder) convertView.getTag();
        }
        // The label comes from the activity's timeOptionList, while getCount uses list, so the two
        // must hold the same entries in the same order.
        String item = (String) h.adapter.activity.timeOptionList.get(position);
        h.label.setText(item);
        if (selectedPosition == position) {
            h.icon.setVisibility(View.VISIBLE);
            // themeColor is read through the BaseActivity cast; a string Color.parseColor cannot
            // read throws IllegalArgumentException.
            h.icon.setBackgroundColor(Color.parseColor(((BaseActivity)activity).themeColor));
        } else {
            // Reset on every bind, since a recycled row may have shown the icon before.
            h.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Reads from list; entries must be strings or the cast throws.
     */
    public String getItemText(int position) {
        return (String) list.get(position);
    }
}
