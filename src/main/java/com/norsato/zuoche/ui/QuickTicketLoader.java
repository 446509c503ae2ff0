package com.norsato.zuoche.ui;

import android.os.Message;

import com.norsato.zuoche.booking.vo.OrderSummary;

/**
 * Loads the orders in the wait-depart state and hands them to the booking tab's handler.
 */
class QuickTicketLoader implements Runnable {
	final BookingActivity activity;

	QuickTicketLoader(BookingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage();
		// The handler must match on this same what value.
		msg.what = 101;
		msg.obj = activity.bookingService.loadOrdersByType(OrderSummary.WAIT_DEPART_STATE);
		activity.handler.sendMessage(msg);
	}
}
