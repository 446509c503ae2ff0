/*
 * Backs a list in which City and Area entries are mixed in one untyped list and each row picks its
 * layout from the entry's runtime type. getView recycles rows through a StationViewHolder kept in
 * the view tag, fills in the text and then asks the owning StationChooseActivity to show one of
 * the holder's two sections and hide the other.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsato.R;
import com.norsato.zuoche.system.City;
import com.norsato.zuoche.system.Area;
import com.norsato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class CityStationAdapter extends BaseAdapter {
     final StationChooseActivity activity;

     /**
      * Raw list that holds City and Area objects side by side; getView branches on each element's
      * type, so the order here is the order the rows appear in.
      */
     List list = new ArrayList<>();
     LayoutInflater inflater;

    CityStationAdapter(StationChooseActivity alboardLine) {
        this.activity = alboardLine;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates with a null parent, so the lint warning about layout params is suppressed here.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup group) {
        StationViewHolder holder = null;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        if (view == null) {
            view = inflater.inflate(R.layout.kylist_item_content, null);
            holder = new StationViewHolder(this,view);
            view.setTag(holder);
        } else {
            holder = (StationViewHolder) view.getTag();
        }

        Object object = holder.adapter.list.get(i);
        // Only City and Area are handled; an element of any other type leaves the recycled row's
        // old text and section visibility as they were.
        if(object instanceof City){

            City city = (City)object;

            // Builds the note as the city's non-null station names in parentheses, e.g. stations A
            // and B give "(A , B)"; an empty or null station list leaves the note as an empty
            // string.
            StringBuilder stringBuilder = new StringBuilder();
            List<Area> stations = city.getStations();
            if(!StringUtils.isEmpty(stations)) {
                stringBuilder.append("(");
                for (int j = 0; j < stations.size(); j++) {
                    Area area = stations.get(j);
                    if(area!=null){
                        stringBuilder.append(area.getName());
                        if(j!=stations.size()-1){
                            stringBuilder.append(" , ");
                        }
                    }
                }
                stringBuilder.append(")");
            }
            holder.cityNameView.setText(city.getName());
            holder.noteView.setText(stringBuilder.toString());

            holder.adapter.activity.showViews(holder.cityItemView);
            holder.adapter.activity.hideViews(holder.stationItemView);
        }else if(object instanceof Area) {
            Area area = (Area)object;
            holder.stationNameView.setText(area.getName());
            holder.adapter.activity.showViews(holder.stationItemView);
            holder.adapter.activity.hideViews(holder.cityItemView);
        }


        return view;
    }
}
