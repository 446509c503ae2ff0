/*
 * Holds the name and address text views of one POI suggestion row, found once in the inflated row,
 * together with the adapter that owns it.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class SearchTipViewHolder  {
    SearchTipViewHolder(PoiSuggestAdapter adapter,View convertView){
        this.adapter=adapter;
        this.name=(TextView)convertView.findViewById(R.id.search_tip_name);
        this.address=(TextView)convertView.findViewById(R.id.search_tip_address);
        
    }
    final PoiSuggestAdapter adapter;
    TextView name;
    TextView address;
}
