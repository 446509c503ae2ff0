/*
 * Computes the size of the app's files directory plus the cache path and posts it as label text in
 * message.obj to the activity's handler, with what set to 2, so the label is set on the handler's
 * thread and not here.
 */
package com.norsato.zuoche.ui;

import android.os.Message;

import com.norsato.ui.app.AppUtils;

class CacheClearRunnable implements Runnable {
    final MineSettingActivity mineSettingActivity;

    CacheClearRunnable(MineSettingActivity mineSettingActivity) {
        this.mineSettingActivity = mineSettingActivity;
    }

    @Override
    public void run() {
        Message message = mineSettingActivity.handler.obtainMessage();
        message.what = 2;
        try {
            // Both folder sizes are summed in one long, and toMegabytes turns that total into the
            // figure shown in the label, with 3 as its second argument.
            long diskSize = AppUtils.getFolderSize(mineSettingActivity.getFilesDir().getAbsolutePath(), null);
            diskSize += AppUtils.getFolderSize(AppUtils.getCachePath(), null);
            message.obj = new StringBuilder().append("\u6E05\u9664\u7F13\u5B58\uFF08").append(AppUtils.toMegabytes(diskSize, 3)).append("MB)").toString();
        } catch (Exception exception) {
            // A failure still sends a message with a fixed zero-size label, so the handler
            // receives a message on every run.
            message.obj = "\u6E05\u9664\u7F13\u5B58(0MB)";
            exception.printStackTrace();
        }
        mineSettingActivity.handler.sendMessage(message);
    }
}
