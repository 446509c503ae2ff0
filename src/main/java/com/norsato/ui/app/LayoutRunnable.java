/*
 * Calls calendarView.refreshPage on the given page layout whenever it is run.
 */
package com.norsato.ui.app;

import android.widget.LinearLayout;

class LayoutRunnable implements Runnable {

    final CalendarView calendarView;
    final LinearLayout layout;

    LayoutRunnable(CalendarView calendarView, LinearLayout linearLayout) {
        this.calendarView = calendarView;
        this.layout = linearLayout;
    }

    public void run() {
        this.calendarView.refreshPage(this.layout);
    }
}
