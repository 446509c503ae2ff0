package com.norsato.zuoche.ui;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class BookingHandler extends Handler {
    final BookingFragment fragment;
    final BookingActivity activity;

    BookingHandler(BookingFragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    /** The booking tab activity's handler: the same quick tickets, plus 11 (history loaded). */
    BookingHandler(BookingActivity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Only messages 101 and (for the activity) 11 are handled; other codes are ignored.
        switch (message.what) {
            case 101:// 刷新近期车票
                // A non-null obj must be a List; null is passed on as null.
                if (this.activity != null)
                    this.activity.showQuickTicket((List) message.obj);
                else if (message.obj == null)
                    this.fragment.showQuickTickets(null);
                else
                    this.fragment.showQuickTickets((List) message.obj);
                break;
            case 11:// 购票记录已加载：箭头转下
                if (this.activity != null) {
                    this.activity.ticketDownAnim.setFillAfter(true);
                    this.activity.ticketOptionImg.startAnimation(this.activity.ticketDownAnim);
                }
                break;
        }
    }
}
