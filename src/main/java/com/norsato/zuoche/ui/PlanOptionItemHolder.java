/*
 * Holds the label and selection icon of one PlanOptionListAdapter row, found once by id at
 * inflation, with the owning adapter kept for getView.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;

/**出行方案筛选条件容器**/
class PlanOptionItemHolder {
    final PlanOptionListAdapter adapter;
    TextView label;
    ImageView icon;
    PlanOptionItemHolder(PlanOptionListAdapter adapter, View v) {
        this.adapter = adapter;
        this.label = (TextView) v.findViewById(R.id.planlist_view_option_tv);
        this.icon = (ImageView) v.findViewById(R.id.planlist_view_option_img);
    }
}
