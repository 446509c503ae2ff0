/*
 * Timer task scheduled by PoiEditDialog.hideKeyboard; it hides the soft keyboard, then acts on the
 * clicked view. For confirm, an empty name shows a toast on the UI thread and stops, and otherwise
 * SavePoiTask saves the dialog's Poi under that name. For cancel, it reports onCancel.
 */
package com.norsato.zuoche.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.cache.core.CodecUtil;

import com.norsato.ui.app.AppUtils;

import java.util.TimerTask;

/**
 * 进行确认
 */
class ConfirmInputTask extends TimerTask {
    final EditText editText;
    final View view;
    final PoiEditDialog dialog;

    ConfirmInputTask(final PoiEditDialog dialog, final EditText editText, final View view) {
        this.dialog = dialog;
        this.editText = editText;
        this.view = view;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // The clicked view is compared by identity with the dialog's buttons; any other view only
        // hides the keyboard.
        if (view == dialog.confirmView) {// 保存
            final String name = AppUtils.toText(dialog.editText.getEditableText());
            if (CodecUtil.isNullOrEmpty(name)) {
                final Activity activity = dialog.getActivity();
                if (activity != null) {
                    // Toast 须在主线程显示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "请输入名字", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return;
            }
            new SavePoiTask(dialog, dialog.poi, name).execute();

        } else if (view == dialog.cancelView) { // 取消
            // PoiEditDialog.onClick schedules this task only while the listener is non-null.
            dialog.listener.onCancel();
        }
    }
}
