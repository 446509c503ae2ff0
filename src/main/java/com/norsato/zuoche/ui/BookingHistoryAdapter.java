/*
 * List adapter showing recent ticket searches for BookingFragment. The list starts empty and is
 * replaced from outside: BookingLoadTask assigns a new list and then notifies. Each row reuses a
 * RouteTimeHolder stored as the view's tag, and gets its start text and travel date from a
 * SearchTicketMode.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.SearchTicketMode;

import java.util.ArrayList;
import java.util.List;

// 定义车票预订的历史适配器
class BookingHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    final BookingFragment fragment;

    List list;// 历史车票查询结果

    BookingHistoryAdapter(BookingFragment f) {
        list = new ArrayList();
        fragment = f;
        // The fragment must be attached to an activity when the adapter is built, because
        // getActivity() returns null otherwise.
        inflater = fragment.getActivity().getLayoutInflater();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Elements must be SearchTicketMode; any other type throws ClassCastException here and in
        // getView.
        return (SearchTicketMode) list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
        RouteTimeHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ticket_history_item_view, null);
            holder = new RouteTimeHolder(this);
            // 缓存实例
            convertView.setTag(holder);
        } else {
            holder = (RouteTimeHolder) convertView.getTag();
        }
        // 历史数据列表
        holder.start = (TextView) convertView.findViewById(R.id.ticket_history_start);
        // Both views are looked up on every call, even for a recycled row, so the holder mainly
        // serves as the view's tag.
        holder.endView = (TextView) convertView.findViewById(R.id.ticket_history_dest);
        SearchTicketMode mode = (SearchTicketMode) list.get(position);
        // A null entry leaves the recycled row's previous texts in place.
        if (mode != null) {
            holder.start.setText((CharSequence) mode.getStart());
            holder.endView.setText(mode.getTravelDate());
        }
        return convertView;
    }
}
