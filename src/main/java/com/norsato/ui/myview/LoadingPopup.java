/*
 * A dim dialog, built in code, with a progress spinner above a message. Whether the user can
 * cancel it follows whether a cancel listener is set, because setCancelListener ties the
 * cancelable flag to the listener being non-null. The dialog's cancel and dismiss events go to the
 * two listener fields, which are read when the event happens, so listeners set after construction
 * still hear later events.
 */
package com.norsato.ui.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsato.R;

/**
 * A waiting popup: a spinner over a message that can be changed before each show. Its listener
 * hears when it is dismissed, its cancel listener when the user cancels it.
 */
public class LoadingPopup extends Dialog {

    public interface PopupListener {
        void onPopupDismiss(LoadingPopup popup);
    }

    public interface PopupCancelListener {
        void onPopupCancel(LoadingPopup popup);
    }

    private final TextView messageView;
    private PopupListener popupListener;
    private PopupCancelListener cancelListener;

    public LoadingPopup(Activity activity, CharSequence message, PopupCancelListener cancelListener) {
        super(activity, R.style.AlertDialogStyle);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xaa000000);
        layout.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        layout.addView(messageView);
        setContentView(layout);
        setMessage(message);
        // Passing null here leaves the popup not cancelable, so neither the back key nor an
        // outside touch cancels it.
        setCancelListener(cancelListener);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Reads the field, not the constructor argument, so a later setCancelListener
                // takes effect; a null field makes the cancel silent.
                if (LoadingPopup.this.cancelListener != null) {
                    LoadingPopup.this.cancelListener.onPopupCancel(LoadingPopup.this);
                }
            }
        });
        // A dismiss fires on every close, a cancel included, so after a cancel both listeners hear
        // of it.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (popupListener != null) {
                    popupListener.onPopupDismiss(LoadingPopup.this);
                }
            }
        });
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setCancelListener(PopupCancelListener listener) {
        this.cancelListener = listener;
        setCancelable(listener != null);
    }

    public void setPopupListener(PopupListener listener) {
        this.popupListener = listener;
    }
}
