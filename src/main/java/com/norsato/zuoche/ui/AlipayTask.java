/*
 * Calls the Alipay SDK with the activity's alipayOrder and passes the raw result string to the
 * activity's handler as a message with what set to 1.
 */
package com.norsato.zuoche.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayTask implements Runnable {
    final BookingWebActivity activity;
    AlipayTask(BookingWebActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(activity.alipayOrder, true);
        // PayTask.pay blocks until the payment flow returns, so the result arrives only after
        // that; the handler must match what 1 to read msg.obj as the result string.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        activity.handler.sendMessage(msg);
    }
}
