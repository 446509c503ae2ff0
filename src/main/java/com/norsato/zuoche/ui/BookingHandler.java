package com.norsato.zuoche.ui;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class BookingHandler extends Handler {
    final BookingFragment fragment;

    BookingHandler(BookingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Only message 101 is handled; other codes are ignored.
        switch (message.what) {
            case 101:// 刷新近期车票
                // A non-null obj must be a List; null is passed on as null.
                if (message.obj == null)
                    this.fragment.showQuickTickets(null);
                else
                    this.fragment.showQuickTickets((List) message.obj);
                break;
        }
    }
}
