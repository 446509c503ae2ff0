/*
 * Builds a full-width sheet at the bottom-left of the screen with five share targets and a cancel
 * view, and shows it at once. Clicks go to the public listener field; with no listener set, every
 * click is ignored and the sheet stays open. A share target closes the sheet before its callback
 * runs, while cancel only reports onCancelShare.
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

import com.norsato.R;

/**
 * 分享对话框
 */
public class ShareDialog implements OnClickListener {

    /**
     * onClick compares the clicked view with these by identity to tell which target was tapped.
     */
    View wxView, msgView, emailView, copyView, qqView, cancelView;

    private Context context;

    private Dialog dialog;

    public ShareListener listener;

    private Display display;

    @SuppressWarnings("deprecation")
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public ShareDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.dialog_share, null);
        // The minimum width equals the display width, so the sheet spans the screen.
        view.setMinimumWidth(display.getWidth());

        // 设置控件
        wxView = view.findViewById(R.id.plandetail_view_wx);
        msgView = view.findViewById(R.id.plandetail_view_msg);
        emailView = view.findViewById(R.id.plandetail_view_email);
        copyView = view.findViewById(R.id.plandetail_view_copy);
        qqView = view.findViewById(R.id.plandetail_view_qq);
        cancelView = view.findViewById(R.id.plandetail_view_cancel);

        wxView.setOnClickListener(this);
        msgView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Left and bottom gravity with x and y both 0 pin the window to the bottom-left corner.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * onClick calls this for each share target; it invokes both dismiss and cancel on the same
     * Dialog.
     */
    public void dismissDialog() {
        dialog.dismiss();
        dialog.cancel();

    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        if (wxView == v) {
            dismissDialog();
            listener.onWeChatShare();

        } else if (msgView == v) {
            dismissDialog();
            listener.onMessageShare();

        } else if (emailView == v) {
            dismissDialog();
            listener.onEmailShare();

        } else if (copyView == v) {
            dismissDialog();
            listener.onCopyLink();

        } else if (qqView == v) {
            dismissDialog();
            listener.onQqShare();

        } else if (cancelView == v) {
            // This does not dismiss the sheet, so the listener decides whether to close it.
            listener.onCancelShare();
        }
    }
}
