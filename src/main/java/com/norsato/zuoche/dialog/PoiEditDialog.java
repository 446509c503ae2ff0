/*
 * Dialog fragment for renaming a Poi. newInstance stores the Poi, onCreateView builds a centred,
 * untitled, dimmed window and wires both buttons, and onActivityCreated pre-fills the name and
 * schedules the keyboard. Each button click schedules a ConfirmInputTask. Both delayed tasks share
 * one lazily created Timer, which onDestroy cancels so that pending tasks are discarded.
 */
package com.norsato.zuoche.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.cache.core.CodecUtil;

import com.norsato.R;
import com.norsato.zuoche.traffic.Poi;

import java.util.Timer;

/**
 * 个性化地名修改
 */
public class PoiEditDialog extends DialogFragment implements OnClickListener {

    private TextView titleView;
    /**
     * These three views are package-visible so that ConfirmInputTask can read the text and compare
     * the clicked view.
     */
    EditText editText;
    TextView confirmView, cancelView;

    /**
     * Set in newInstance; SavePoiTask renames this same object in place.
     */
    Poi poi;

    public PoiEditListener listener;

    private Timer timer;

    /**
     * The Timer is created on first use; after onDestroy nulls it, a later call would start a new
     * one.
     */
    private Timer getTimer() {
        if (timer == null)
            timer = new Timer();
        return timer;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView.setText("编辑兴趣点");
        // With a null Poi or an empty name, the field stays empty and no keyboard is scheduled.
        if (poi != null) {
            final String poiName = poi.getName();
            if (!CodecUtil.isNullOrEmpty(poiName)) {
                editText.setText(poiName);
                showKeyboard(getActivity(), editText);
                // Puts the cursor after the last character, for example index 4 for a
                // four-character name.
                editText.setSelection(poiName.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing: the keyboard stays up and nothing is saved or
        // cancelled.
        if (listener == null)
            return;
        Activity activity = this.getActivity();
        hideKeyboard(activity, editText, v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_poi_edit, container, false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        // A window feature must be requested before the dialog's content is set, so this runs here
        // rather than later.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background lets the layout draw its own shape, while a dim of 0.5
        // half-darkens the screen behind it.
        window.setBackgroundDrawable(new ColorDrawable(0x0));
        window.setDimAmount(0.5f);

        titleView = (TextView) view.findViewById(R.id.dialog_tv_title);

        editText = (EditText) view.findViewById(R.id.edit_poi);
        confirmView = (TextView) view.findViewById(R.id.btn_confirm);
        cancelView = (TextView) view.findViewById(R.id.btn_cancel);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        return view;
    }

    public static PoiEditDialog newInstance(Poi poi) {
        PoiEditDialog dialog = new PoiEditDialog();
        dialog.poi = poi;
        return dialog;
    }

    public void setListener(PoiEditListener listener) {
        this.listener = listener;
    }

    public void showKeyboard(final Activity activity, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The task runs on the Timer's background thread 500 ms after focus is requested. Each
        // call reuses the dialog's one Timer.
        getTimer().schedule(new ShowKeyboardTask(this, editText), 500);
    }

    /**
     * Focus is turned off first, and 200 ms later the task hides the keyboard and handles the
     * click.
     */
    public void hideKeyboard(final Activity activity, final EditText editText,
            final View view) {

        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        getTimer().schedule(new ConfirmInputTask(this, editText, view), 200);
    }
}
