/*
 * Lists the metro cities for the subway city picker, one District per row showing its name. Rows
 * are recycled through a CityViewHolder kept as the view tag, so the name and icon are looked up
 * once per inflated row. The row whose name equals the activity's selectedCity gets a visible icon
 * tinted with the activity's theme color. Every other row hides its icon. setList swaps in a new
 * list and refreshes the view.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.model.District;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.cache.core.CodecUtil;

class SubwayCityAdapter extends BaseAdapter {
    SubwayCityAdapter(SubwaySelectCityActivity activity){
        this.subwaySelectCityActivity=activity;
        this.inflater=subwaySelectCityActivity.getLayoutInflater();
    }
    final SubwaySelectCityActivity subwaySelectCityActivity;
    
    LayoutInflater inflater;
    /**
     * Elements must be District objects, because getView and getItem cast each one. The list
     * starts empty, so getCount is 0 until setList is called.
     */
    private List     list  = new ArrayList();

    public void setList(List list) {
        // The list is kept by reference, not copied, so later changes made by the caller appear on
        // the next refresh.
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        final District metroCity = (District) list.get(position);
        CityViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.metrocity_select_item, null);
            holder = new CityViewHolder(this);
            holder.name = (TextView) convertView.findViewById(R.id.metrocity_select_item_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.metrocity_select_item_img);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.name.setText(metroCity.getName());
        // mark the currently selected city
        if (!CodecUtil.isNullOrEmpty(subwaySelectCityActivity.selectedCity)
                && subwaySelectCityActivity.selectedCity.equals(metroCity.getName())) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundColor(Color.parseColor(((BaseActivity) subwaySelectCityActivity).themeColor));
        } else {
            // The icon is hidden explicitly because a recycled row may still show a previous
            // selection.
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public District getItem(int position) {
        return (District) list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
