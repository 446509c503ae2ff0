/*
 * Holds the content text view of one city list row, found once when the row is inflated, together
 * with the adapter that owns it.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class ContentViewHolder {
    public ContentViewHolder(CityListAdapter adapter, View view){
        this.adapter=adapter;
        this.contentText=(TextView)view.findViewById(R.id.list_item_content_tv);
    }
    final CityListAdapter adapter;
    TextView contentText;
}
