/*
 * Turns a payment answer posted to this handler into a toast and a result code for the booking
 * page. handleMessage wraps the message's string in a BookingResult, then calls
 * BookingWebActivity.finishPay with "cancel", "fail" or "succ". A cancel skips the toast.
 */
package com.norsato.zuoche.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norsato.zuoche.booking.vo.BookingResult;

class BookingMessageHandler extends Handler {
	final BookingWebActivity activity;
	BookingMessageHandler(BookingWebActivity activity) {
		super();
		this.activity = activity;
	}
	// 根据支付结果提示并通知页面
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must hold a String, or the cast throws.
		String strRet = (String) msg.obj;
		BookingResult result = new BookingResult(strRet);
		if (1==msg.what && !result.isSuccess()) {
			if (!result.isSuccess()) {
				if (result.isCancel()) {
					// Returning here keeps the "fail" report below from also being sent after a
					// cancel.
					BookingWebActivity.finishPay(activity, "cancel");
					return;
				}

				if (result.isPayFailed()) {
					Log.i("com.norsato.zuoche","订单支付失败");
					activity.showToast("订单支付失败");
				} else if(result.isProcessing()) {
					activity.showToast("订单正在处理中");
				}else if(result.isNetworkError()){
					activity.showToast("网络连接出错");
				}else {
					activity.showToast("支付失败，支付宝支付系统异常");
				}
			}
			BookingWebActivity.finishPay(activity, "fail");
		} else {
			// A paid answer, or any `what` other than 1, is reported as "succ".
			BookingWebActivity.finishPay(activity, "succ");
		}
	}	
};
