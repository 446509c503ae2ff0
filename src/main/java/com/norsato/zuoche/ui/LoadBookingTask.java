/*
 * Loads the orders whose state is OrderSummary.WAIT_DEPART_STATE and hands them to the
 * BookingFragment's bookingHandler as message 101, so whatever thread runs this task does the load
 * and the handler's thread receives the result.
 */
package com.norsato.zuoche.ui;

import android.os.Message;

import com.norsato.zuoche.fqa.internal.FqaRepository;
import com.norsato.zuoche.booking.vo.OrderSummary;

class LoadBookingTask implements Runnable{
    final BookingFragment fragment;

    LoadBookingTask(BookingFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        Message msg = fragment.bookingHandler.obtainMessage();
        msg.what = 101;
        // Requires fragment.routeService to be an FqaRepository at run time; any other type makes
        // this cast throw ClassCastException.
        msg.obj = ((FqaRepository)(fragment.routeService)).
                loadOrdersByType(OrderSummary.WAIT_DEPART_STATE);
        fragment.bookingHandler.sendMessage(msg);
    }
}
