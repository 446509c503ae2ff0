package com.norsato.ui.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;

/**
 * Shows a titled dialog holding an empty list; the caller fills the list and handles its clicks.
 */
public class ListDialogBuilder implements View.OnClickListener {

    private Activity activity;
    private Dialog dialog;
    private ListView listView;

    public ListDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds and shows the dialog. Its cancel text closes it whatever the two flags say.
     */
    @SuppressLint("InflateParams")
    public Dialog createDialog(String title, boolean cancelable, boolean canceledOnTouchOutside) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_actionsheet, null);
        listView = view.findViewById(R.id.lv_items);
        ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOwnerActivity(activity);
        dialog.show();
        return dialog;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
