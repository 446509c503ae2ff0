/*
 * List adapter for ActionSheetDialog that shows one row per PlanCategory. Each row displays the
 * suffix that QualifiedName parses from the category's label. Rows use the alert_sheet_item layout
 * with an ActionSheetItemHolder tag, so recycled views skip the view lookup. getItem returns the
 * PlanCategory itself, which ActionSheetDialog.onItemClick passes on to its listener.
 */
package com.norsato.ui.myview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.value.QualifiedName;

import com.norsato.R;
import com.norsato.zuoche.traffic.PlanCategory;

import java.util.ArrayList;
import java.util.List;

class TrafficItemAdapter extends BaseAdapter {
    /**
     * ActionSheetDialog replaces this with the caller's list before attaching the adapter.
     */
    List<PlanCategory> list = new ArrayList<>();
    LayoutInflater inflater;

    /**
     * Only the dialog's context is kept, for inflating rows.
     */
    public TrafficItemAdapter(ActionSheetDialog dialog) {
        inflater = LayoutInflater.from(dialog.context);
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionSheetItemHolder holder;
        View view;
        // A new row is inflated only when there is no recycled view, and its holder travels with
        // it as the tag.
        if (convertView == null) {
            holder = new ActionSheetItemHolder(this);
            view = inflater.inflate(R.layout.alert_sheet_item, null);
            holder.name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ActionSheetItemHolder) convertView.getTag();
            view = convertView;
        }
        PlanCategory category = list.get(position);
        // A null category leaves the row's text as it was.
        if(category != null)
        {
            // The row shows only the suffix that QualifiedName gives for the label, not the whole
            // label.
            QualifiedName qn = QualifiedName.valueOf(category.getLabel());
            String name = qn.getSuffix();
            holder.name.setText(name);
        }
        return view;
    }
}
