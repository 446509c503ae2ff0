/*
 * Handles taps on history list rows and ignores any row whose item is not a TrafficPlan. A plan
 * with empty extras is stored as the activity's pendingPlan, and dialog 1 is rebuilt and shown for
 * it. Any other plan opens PlanDetailActivity, which receives the plan's key in the unite_id
 * extra.
 */
package com.norsato.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norsato.traffic.TrafficPlan;
import com.norsato.util.StringUtils;

final class HistoryItemClickListener  implements AdapterView.OnItemClickListener{
    HistoryItemClickListener(HistoryActivity activity){
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id){
        Object obj = parent.getAdapter().getItem(position);
        if(obj instanceof TrafficPlan){
            TrafficPlan plan = (TrafficPlan) obj;
            if(StringUtils.isEmpty(plan.getExtras()))
            {
                activity.pendingPlan = plan;
                activity.removeDialog(1); // the dialog kept from another plan would search that one again
                activity.showDialog(1);
            } else
            {
                Intent intent = new Intent(activity, PlanDetailActivity.class);
                intent.putExtra("unite_id", plan.getKey());
                activity.startActivity(intent);
            }
        }
    }

    private HistoryActivity activity;
}
