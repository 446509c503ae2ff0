/*
 * Shows PoiMark items as rows of the common-place list and reuses inflated rows through a
 * ViewHolder kept in each row's tag. Rows with mark 2 show the item view, and other rows show the
 * add label. The list object is shared with CommonPlaceDialog, which adds to it and re-sorts it.
 */
package com.norsato.zuoche.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.ui.model.PoiMark;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置对应的地址名称
 */
class CommonPlaceAdapter extends BaseAdapter {
    /**
     * Only this dialog's context is read, to inflate new rows.
     */
    final CommonPlaceDialog dialog;
    /**
     * The constructor replaces this with the caller's list by reference, without a copy, and
     * getView casts each element to PoiMark.
     */
    List list = new ArrayList();

    public CommonPlaceAdapter(CommonPlaceDialog theDialog, List addresses) {
        this.dialog = theDialog;
        list = addresses;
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
    public long getItemId(int pos) {
        // Ids are just positions, so after addItem re-sorts the list the same id can name a
        // different mark.
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(dialog.context);

            // The row is inflated with a null parent, so its root layout params are not resolved
            // against the ListView.
            convertView = inflater.inflate(R.layout.comment_list_item_view, null);
            vh.itemView = convertView.findViewById(R.id.comment_complace_item_view);
            vh.addLabel = (TextView) convertView.findViewById(R.id.tv_add);
            vh.nameView = (TextView) convertView.findViewById(R.id.coment_list_item_name);
            vh.addressView = (TextView) convertView.findViewById(R.id.coment_list_item_address);
            vh.settingView = (TextView) convertView.findViewById(R.id.coment_list_item_setting);
            vh.settingView.setVisibility(View.GONE);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A null element leaves the recycled row showing whatever it showed before.
        PoiMark pm = (PoiMark) list.get(pos);
        if (pm != null) {
            // Both visibilities are set in each branch because a recycled row may carry the
            // opposite state. For example, a row reused from a mark 2 item for a mark 1 item must
            // hide itemView again.
            boolean isCommon = pm.mark == 2;

            if (isCommon) {
                vh.itemView.setVisibility(View.VISIBLE);
                vh.addLabel.setVisibility(View.GONE);
            } else {
                vh.itemView.setVisibility(View.GONE);
                vh.addLabel.setVisibility(View.VISIBLE);
            }

            Poi p = pm.poi;
            // With a null poi, the name and address keep the recycled row's old text.
            if (p != null) {
                vh.nameView.setText(p.getName());
                vh.addressView.setText(pm.poi.getAddress());
            }
        }
        return convertView;
    }
}
