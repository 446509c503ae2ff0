/*
 * List adapter that shows each string of its package-visible list as one row. It inflates the
 * shared alert_sheet_item layout with the PhotoChooserDialog's context and caches the name
 * TextView in a StringItemHolder stored as the row's tag. Recycled rows reuse that holder instead
 * of searching for the view again.
 */
package com.norsato.ui.myview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cache.core.CodecUtil;

import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

class StringItemAdapter extends BaseAdapter {
    /**
     * Starts empty and is read directly by getCount, getItem and getView, so callers replace or
     * fill it before the adapter is notified.
     */
    List<String> list = new ArrayList<>();
    LayoutInflater inflater;

    /**
     * Only the dialog's context is kept, for inflating rows.
     */
    public StringItemAdapter(PhotoChooserDialog dialog) {
        inflater = LayoutInflater.from(dialog.context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringItemHolder holder;
        View view;
        // A new row is inflated only when there is no recycled view, and its holder travels with
        // it as the tag.
        if (convertView == null) {
            holder = new StringItemHolder(this);
            view = inflater.inflate(R.layout.alert_sheet_item, null);
            holder.name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (StringItemHolder) convertView.getTag();
            view = convertView;
        }
        String name = list.get(position);
        // A null or empty entry leaves the TextView's text unchanged.
        if(!CodecUtil.isNullOrEmpty(name))
        {
            holder.name.setText(name);
        }
        return view;
    }
}
