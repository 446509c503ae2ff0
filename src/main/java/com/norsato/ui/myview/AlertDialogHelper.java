/*
 * Builds a two-button alert dialog for an Activity and shows it from the constructor unless that
 * activity is already destroyed. Clicks on both buttons go to onClick, which reports confirm or
 * cancel to the AlertDialogListener and then closes the dialog. The setters change the title,
 * message, button text and button visibility on the dialog after it is built. If no listener has
 * been set, onClick returns before dismissing, so the buttons leave the dialog open.
 */
package com.norsato.ui.myview;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;

public class AlertDialogHelper implements View.OnClickListener {

    private AlertDialogListener listener;
    private Activity activity;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;


    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_alert, null);
        dialog = new Dialog(this.activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The views are looked up through the dialog, which works only after setContentView has
        // installed the inflated layout.
        titleView = dialog.findViewById(R.id.dialog_tv_title);
        messageView = dialog.findViewById(R.id.dialog_tv_msg);
        confirmButton = dialog.findViewById(R.id.btn_confirm);
        cancelButton = dialog.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Linking the dialog to its owner activity lets getOwnerActivity return it later.
        dialog.setOwnerActivity(this.activity);
        // For a destroyed activity the dialog is still built but never shown, so isShowing then
        // reports false.
        if (!this.activity.isDestroyed()) {
            dialog.show();
        }
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    public void setConfirmText(String text) {
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public void setMessage(String text) {
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        // The clicked view is matched by identity against the two stored buttons.
        if (v == confirmButton) {
            listener.onConfirm();
        } else if (v == cancelButton) {
            listener.onCancel();
        }
        // The dialog is dismissed only after the listener callback has run.
        dismiss();
    }

    public void setCancelable(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(flag);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setCancelVisibility(int visibility){
        if(cancelButton != null) {
            cancelButton.setVisibility(visibility);
        }
    }

    public void setConfirmVisibility(int visibility){
        if(confirmButton != null) {
            confirmButton.setVisibility(visibility);
        }
    }
}
