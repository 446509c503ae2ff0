/*
 * Wraps a Dialog built from the alert layout and four text views found in it, behind chained
 * setters. create must be called first, since every other method uses the views or dialog it
 * assigns, and each call to create builds a fresh dialog. Text, colour and visibility are set
 * separately, so a title with text stays hidden until showTitle. Button clicks pass the dialog and
 * the standard button constant to the caller's listener.
 */
package com.norsato.ui.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;

/**
 * Builds a message dialog on the alert layout: title, message and two buttons, each hidden until
 * its show call. Every setter returns the builder; show() puts the dialog on screen.
 */
public class MessageDialogBuilder {

    private final Activity activity;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public MessageDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public MessageDialogBuilder create() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_alert, null);
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setOwnerActivity(activity);
        titleView = (TextView) view.findViewById(R.id.dialog_tv_title);
        messageView = (TextView) view.findViewById(R.id.dialog_tv_msg);
        positiveButton = (TextView) view.findViewById(R.id.btn_confirm);
        negativeButton = (TextView) view.findViewById(R.id.btn_cancel);
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        return this;
    }

    public MessageDialogBuilder setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MessageDialogBuilder setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialogBuilder setTitleColor(String color) {
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it does not know.
        titleView.setTextColor(Color.parseColor(color));
        return this;
    }

    public MessageDialogBuilder setMessageColor(String color) {
        messageView.setTextColor(Color.parseColor(color));
        return this;
    }

    public MessageDialogBuilder setPositiveColor(String color) {
        positiveButton.setTextColor(Color.parseColor(color));
        return this;
    }

    public MessageDialogBuilder setNegativeColor(String color) {
        negativeButton.setTextColor(Color.parseColor(color));
        return this;
    }

    public MessageDialogBuilder showTitle() {
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialogBuilder showMessage() {
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialogBuilder showPositiveButton() {
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialogBuilder showNegativeButton() {
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // Sets only the text and the listener; the button stays hidden unless showPositiveButton
        // is also called.
        bind(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public MessageDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    /**
     * Both button setters share this method, and which is captured for each button so one
     * anonymous listener class serves both.
     */
    private void bind(TextView button, String text, final DialogInterface.OnClickListener listener,
                      final int which) {
        button.setText(text);
        // A click does not close the dialog: a listener that wants it gone must dismiss it itself,
        // and a null listener leaves the button inert.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2), following the
                    // DialogInterface convention.
                    listener.onClick(dialog, which);
                }
            }
        });
    }

    /**
     * Returns the dialog even when it was not shown, so the caller can still hold it and dismiss
     * it.
     */
    public Dialog show() {
        // On a finishing activity the dialog is built but not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
