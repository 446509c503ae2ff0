/*
 * Builds a bottom sheet that lists PlanCategory entries and shows it at once from the constructor.
 * A tap on a row closes the sheet and hands that entry to the listener, and the cancel text only
 * closes it. TrafficItemAdapter turns the list into rows, and it and ActionSheetCancelListener
 * reach back into the shared context and dialog fields. Because the sheet is already visible when
 * the constructor returns, the title, cancelable flags and listener are all set on a showing
 * dialog. A tap that comes before a listener is assigned is dropped.
 */
package com.norsato.ui.myview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.traffic.PlanCategory;

import java.util.List;

/**
 *  底部弹出框
 */
public class ActionSheetDialog implements AdapterView.OnItemClickListener
{

    /**
     * When this is null, a row tap still closes the sheet but reports nothing.
     */
    public  TrafficItemListener listener;
    Context context;
    /**
     * Package-visible so ActionSheetCancelListener can close this same Dialog.
     */
    Dialog dialog;
    private TextView titleView;
    private TextView cancelView;
    private ListView listView;
    private TrafficItemAdapter adapter;
    private Display display;


    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public ActionSheetDialog(Context context, List<PlanCategory> data)
    {
        this.context = context;

        WindowManager windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_actionsheet,
                null);
        // Setting the minimum width to the display width makes the sheet span the screen.
        view.setMinimumWidth(display.getWidth());
        listView = view.findViewById(R.id.lv_items);
        titleView = view.findViewById(R.id.txt_title);
        cancelView = view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new ActionSheetCancelListener(this));
        dialog = new Dialog(this.context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // LEFT|BOTTOM gravity with x and y at 0 pins the window to the bottom-left corner, so
        // together with the full width it covers the bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        listView.setOnItemClickListener(this);
        // The adapter is given the caller's list object itself, and that list must be in place
        // before the adapter is attached to the ListView.
        adapter = new TrafficItemAdapter(this);
        adapter.list = data;
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        // The sheet is shown as the last step of construction, so callers never call show
        // themselves.
        dialog.show();
    }


    public void dismiss()
    {
        dialog.dismiss();
        dialog.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The sheet is closed before the item is read, and the adapter can still be read after the
        // dismiss.
        this.dismiss();
        Object item = parent.getAdapter().getItem(position);
        // The instanceof check also skips null items, so the listener only ever gets a non-null
        // PlanCategory.
        if(item instanceof PlanCategory){
            PlanCategory tc = (PlanCategory)item;
            if(listener != null){
                listener.onTrafficItemSelected(tc);
            }
        }
    }


    public void setCancelable(boolean flag)
    {
        dialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean flag)
    {
        dialog.setCanceledOnTouchOutside(flag);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }
}
