/*
 * Shows a bottom sheet listing the given strings as soon as it is constructed; there is no
 * separate show call. The constructor inflates the action-sheet layout, stretches it to the screen
 * width, pins the window to the bottom-left corner and binds the list to an adapter over the data.
 * Row taps go to the index listener if one is set, and the cancel text goes to a separate listener
 * that holds this object.
 */
package com.norsato.ui.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.util.List;

/**
 * 底部弹出的文字选项框. The String-list twin of ActionSheetDialog: a tap reports the row's index to the
 * listener, which closes the sheet itself.
 */
public class PhotoChooserDialog implements AdapterView.OnItemClickListener {

    Context context;
    Dialog dialog;
    private IndexListener listener;
    private TextView titleView;
    private ListView listView;
    private StringItemAdapter adapter;

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public PhotoChooserDialog(Activity activity, List<String> data) {
        this.context = activity;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // Display.getWidth gives the screen width in pixels, so using it as the minimum width
        // makes the sheet span the screen.
        view.setMinimumWidth(display.getWidth());
        listView = view.findViewById(R.id.lv_items);
        titleView = view.findViewById(R.id.txt_title);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new StringActionSheetCancelListener(this));
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero offsets from the bottom-left gravity place the window flush with the screen's
        // bottom edge.
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        listView.setOnItemClickListener(this);
        adapter = new StringItemAdapter(this);
        adapter.list = data;
        listView.setAdapter(adapter);
        dialog.show();
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps made before setListener, or with a null listener, are ignored, and the sheet stays
        // open either way because nothing here dismisses it.
        if (listener != null) {
            listener.onIndexSelected(position);
        }
    }

    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
