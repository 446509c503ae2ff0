package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.R;

class PlanItemExpandListener implements View.OnClickListener {
    private final PlanDetailActivity activity;
    private final PlanDetailViews holder;

    PlanItemExpandListener(PlanDetailActivity activity, PlanDetailViews holder) {
        this.activity = activity;
        this.holder = holder;
    }

    /**
     * Whether the seat view is shown decides the state. Label and arrow then show what the next
     * tap will do. isShown() is also false while an ancestor is hidden.
     */
    public void onClick(View v) {
        if (!holder.seatView.isShown()) {
            holder.endStationView.setText("收起");
            activity.showViews(holder.stationContainer, holder.seatView);
            holder.endIcon.setImageResource(R.drawable.arrow_up_blue);
        } else {
            holder.endStationView.setText("展开");
            activity.hideViews(holder.stationContainer, holder.seatView);
            holder.endIcon.setImageResource(R.drawable.arrow_down_blue);
        }
    }
}
