/*
 * Adapter for the classic plan list: it holds the plans, maps each plan's mode code to a circle
 * icon and hands each row to a recycled PlanClassicHolder. contentCache is passed to every bind as
 * the per-index store for formatted descriptions.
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

class PlanListAdapter extends BaseAdapter {
    final PlanListActivity activity;

    /**
     * Elements are read back as ZcPlan, so any other type throws ClassCastException in
     * getPlanItem, getItem or the holder.
     */
    List list = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Has to be non-null and sized to the list before rows are bound, because PlanClassicHolder
     * reads and writes it by row index.
     */
    CharSequence[] contentCache;

    public PlanListAdapter(PlanListActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }


    /**
     * Returns the first drawable whose mode code equals the plan's mode, checked from the top; an
     * unmatched mode falls back to the bus icon.
     */
    final int getModeIcon(ZcPlan item){
        if(1 == item.getMode()) return R.drawable.bus_circle;
        if(16 == item.getMode()) return R.drawable.bus_circle;
        if(2 == item.getMode()) return R.drawable.metro_circle;
        if(64 == item.getMode()) return R.drawable.metro_circle;
        if(16 == item.getMode()) return R.drawable.bus_circle;
        if(32 == item.getMode()) return R.drawable.plane_circle;
        if(48 == item.getMode()) return R.drawable.ship_circle;
        if(48 == item.getMode()) return R.drawable.ship_circle;
        if(5 == item.getMode()) return R.drawable.taxi_circle;

        return R.drawable.bus_circle;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    public ZcPlan getPlanItem(int index){
        return (ZcPlan) list.get(index);
    }

    @Override
    public Object getItem(int i) {
        return (ZcPlan) list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlanClassicHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.planlist_classic_listitem, null);
            holder = new PlanClassicHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (PlanClassicHolder) view.getTag();
        }
        // Binding happens on every call, new or recycled, so the holder overwrites the row's
        // earlier content.
        holder.bind(i,contentCache);
        return view;
    }
}
