/*
 * Holds the label and selection icon of one option row, looked up once at inflation, plus the
 * owning PlanOptionAdapter that getView reads through.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;

class PlanOptionHolder {
    final PlanOptionAdapter adapter;
    TextView label;
    ImageView icon;
    PlanOptionHolder(PlanOptionAdapter adapter, View v) {
        this.adapter = adapter;
        this.label = (TextView) v.findViewById(R.id.planlist_view_option_tv);
        this.icon = (ImageView) v.findViewById(R.id.planlist_view_option_img);
    }
}
