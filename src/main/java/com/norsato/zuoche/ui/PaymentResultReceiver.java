/*
 * Maps the status extra of a payment-result broadcast to one of three outcomes and passes it to
 * BookingWebActivity.finishPay.
 */
package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**支付结果回调*/
class PaymentResultReceiver extends BroadcastReceiver {
    final BookingWebActivity activity;

    PaymentResultReceiver(BookingWebActivity activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context c, Intent intent) {
        String status = intent.getStringExtra("status");
        if("succ".equals(status)){
            BookingWebActivity.finishPay(activity, "succ");
        }else if("cancel".equals(status)){
            BookingWebActivity.finishPay(activity, "cancel");
        }else{
            BookingWebActivity.finishPay(activity, "fail");
        }
    }
}
