/*
 * Lists sort options for the plan list, marking the row at selectedPosition with a visible icon
 * tinted in the activity's theme colour and hiding the icon on the others. Rows are reused through
 * a PlanOptionHolder kept as the view tag.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

class PlanOptionAdapter extends BaseAdapter{
    PlanListActivity activity;
    /**
     * Index of the highlighted row, starting at the first row; after changing it the list needs
     * notifyDataSetChanged to repaint.
     */
    int selectedPosition = 0;
    private List list = new ArrayList();
    LayoutInflater inflater;
    PlanOptionAdapter(PlanListActivity a) {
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
        PlanOptionHolder h = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.planlist_view_option_list_item, null);
            h = new PlanOptionHolder(this, convertView);
            convertView.setTag(h);
        } else {
            h = (PlanOptionHolder) convertView.getTag();
        }
        // The label comes from the activity's sortOptionList, while getCount uses list, so both
        // must hold the same entries in the same order.
        String item = (String) h.adapter.activity.sortOptionList.get(position);
        h.label.setText(item);
        if (selectedPosition == position) {
            h.icon.setVisibility(View.VISIBLE);
            // themeColor must be a string Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            h.icon.setBackgroundColor(Color.parseColor(activity.themeColor));
        } else {
            // The icon is reset on every bind because a recycled row may have been the selected
            // one.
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
