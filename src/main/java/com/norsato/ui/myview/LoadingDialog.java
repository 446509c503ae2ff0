/*
 * Builds a dim, padded vertical panel in code, with an image over an optional message, and spins
 * the image once the dialog is shown. The constructor fixes cancelability and turns off
 * cancel-on-outside-touch. show starts a fresh endless rotation on each call. onBackPressed routes
 * the back key by whether a callback was given.
 */
package com.norsato.ui.myview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsato.R;

import app.cache.core.CodecUtil;

/**
 * A spinning image over a message. When cancelable, the back key hands the dialog to the callback
 * and closes it; without a callback it cancels as usual, so a cancel listener hears of it.
 */
public class LoadingDialog extends Dialog {

    private DialogCancelCallback callback;
    private boolean cancelable;
    private ImageView imageView;

    public LoadingDialog(Activity activity, String message, boolean cancelable,
                         int drawableRes, DialogCancelCallback callback) {
        super(activity, R.style.AlertDialogStyle);
        this.callback = callback;
        this.cancelable = cancelable;
        // This is 16 dp in pixels: at a density of 2.0 it gives 32 px, and the cast drops any
        // fraction.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xaa000000);
        imageView = new ImageView(activity);
        imageView.setImageResource(drawableRes);
        layout.addView(imageView);
        TextView messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(message);
        // An empty message shows the image alone.
        messageView.setVisibility(CodecUtil.isNullOrEmpty(message) ? View.GONE : View.VISIBLE);
        layout.addView(messageView);
        setContentView(layout);
        // The flag is also kept in a field, because onBackPressed checks it itself when a callback
        // bypasses the dialog's own back handling.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // The image pivots at its own centre and turns 360 degrees each second at constant speed,
        // repeating without end.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    /**
     * Closes the dialog if it is on screen.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a callback the base handling runs, which cancels only if the dialog is
        // cancelable.
        if (callback == null) {
            super.onBackPressed();
            return;
        }
        // With a callback on a non-cancelable dialog the back key does nothing; dismiss here does
        // not fire a cancel listener.
        if (cancelable) {
            callback.onDialogCancel(this);
            dismiss();
        }
    }
}
