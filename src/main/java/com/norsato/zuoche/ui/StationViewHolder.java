/*
 * Caches the views of one row of the city/station list so that CityStationAdapter looks them up
 * only once per inflated row. The city section, with its name and note, and the station section
 * are alternatives, and the adapter shows one of them and hides the other.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class StationViewHolder {
    /**
     * CityStationAdapter reaches the activity and the list through this reference.
     */
    final CityStationAdapter adapter;

    TextView cityNameView,noteView,stationNameView;
    View cityItemView,stationItemView;


    public StationViewHolder(CityStationAdapter adapt,View view){
        this.adapter = adapt;
        cityNameView = (TextView)view.findViewById(R.id.list_city_content_tv);
        noteView = (TextView)view.findViewById(R.id.list_item_content_note);
        stationNameView = (TextView)view.findViewById(R.id.list_station_content_tv);
        cityItemView = view.findViewById(R.id.ky_city_item);
        stationItemView = view.findViewById(R.id.ky_station_item);

    }
}
