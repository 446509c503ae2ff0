/*
 * Builds a bottom-aligned, full-width dialog and shows it at once, listing PoiMark entries sorted
 * with DateComparator through CommonPlaceAdapter. Clicks on the close view, the cancel view and
 * list rows go to the public listener field. The dialog is already showing when the constructor
 * returns, so the listener can only be set afterwards.
 */
package com.norsato.zuoche.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.ui.model.PoiMark;

import java.util.Collections;
import java.util.List;

/**
 * 常用地名对话框
 */
public class CommonPlaceDialog implements OnClickListener, OnItemClickListener {

    private Dialog dialog;

    /**
     * This field is package-visible so that CommonPlaceAdapter can inflate rows with it.
     */
    Context context;

    // 关闭按钮
    ImageView closeView;
    ListView listView;
    TextView cancelView;

    private CommonPlaceAdapter placeAdapter;

    /**
     * The listener may be null; each callback checks it first and drops the event if so.
     */
    public CommonPlaceListener listener;

    private Display display;

    @SuppressWarnings("deprecation")
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public CommonPlaceDialog(Context context, List poiMarks) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.dialog_common_place, null);
        view.setMinimumWidth(display.getWidth());

        // 设置控件
        closeView = (ImageView) view.findViewById(R.id.img_close);
        listView = (ListView) view.findViewById(R.id.common_list);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        closeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // 根据对应的日期进行排序
        Collections.sort(poiMarks, new DateComparator(this));

        // The caller's list itself is sorted in place and handed to the adapter. Marks without a
        // date come first, then dated ones by ascending date, and later addItem calls modify this
        // same list.
        placeAdapter = new CommonPlaceAdapter(this, poiMarks);
        listView.setAdapter(placeAdapter);

        // 定义Dialog布局和参数
        dialog = new Dialog(this.context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
        dialog.cancel();
    }

    /**
     * Close and cancel trigger the same callback, and neither closes the dialog here; closing is
     * left to the listener, for example through dismissDialog.
     */
    @Override
    public void onClick(View v) {
        if (closeView == v) {
            if (listener != null)
                listener.onCloseRequested();

        } else if (cancelView == v) {
            if (listener != null)
                listener.onCloseRequested();

        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent.getAdapter() instanceof CommonPlaceAdapter) {
            CommonPlaceAdapter adapter = (CommonPlaceAdapter) parent.getAdapter();
            PoiMark pm = (PoiMark) adapter.getItem(position);
            // This uses the same test as the adapter: mark 2 rows report their Poi, which may be
            // null, and other rows ask for a common place.
            boolean isCommon = pm.mark == 2;

            if (isCommon) {
                if (listener != null)
                    listener.onPoiSelected(pm.poi);

            } else {
                if (listener != null)
                    listener.onCommonPlaceSelected();
            }

        }
    }

    /**
     * When set to false, back presses and outside touches no longer close the Dialog.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * The new mark is appended and then placed by date, so an undated mark moves before all dated
     * ones.
     */
    public void addItem(PoiMark newMark) {
        List list = placeAdapter.list;
        list.add(newMark);

        // 重新排序，然后进行设置
        Collections.sort(list, new DateComparator(this));
        placeAdapter.list = list;
        placeAdapter.notifyDataSetChanged();
    }
}
