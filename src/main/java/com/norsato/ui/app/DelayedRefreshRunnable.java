/*
 * Scrolls the calendar to its lastDate when run. It is posted with a delay, so it uses whatever
 * lastDate holds at that moment.
 */
package com.norsato.ui.app;

class DelayedRefreshRunnable implements Runnable {

    final DateClickListener dateClickListener;

    DelayedRefreshRunnable(DateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    public void run() {
        CalendarView calendarView = this.dateClickListener.calendarView;
        calendarView.scrollToDate(calendarView.lastDate);
    }
}
