/*
 * Updates the settings screen's cleanup label from messages whose what is 2, using
 * CodecUtil.toString on message.obj as the text. All other messages are ignored.
 */
package com.norsato.zuoche.ui;

import android.os.Handler;
import android.os.Message;

import app.cache.core.CodecUtil;

class MineSettingHandler extends Handler {
    final MineSettingActivity mineSettingActivity;

    MineSettingHandler(MineSettingActivity mineSettingActivity) {
        super();
        this.mineSettingActivity = mineSettingActivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 2)
            mineSettingActivity.cleanupText.setText(CodecUtil.toString(message.obj));
    }
}
