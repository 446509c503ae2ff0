/*
 * Handles a click on a calendar day cell. It parses the cell's tag as a date, stores it in
 * calendarView.lastDate, and reports it to the DateSelectListener with the month taken from the
 * page layout's tag. When that month differs from the clicked date's month, DelayedRefreshRunnable
 * scrolls the calendar to the date 1.5 seconds later. Nothing happens if no listener is set.
 */
package com.norsato.ui.app;

import android.view.View;
import android.widget.LinearLayout;

import java.text.ParseException;

import app.cache.core.CodecUtil;

class DateClickListener implements View.OnClickListener {

    final CalendarView calendarView;
    final LinearLayout layout;

    DateClickListener(CalendarView calendarView, LinearLayout linearLayout) {
        this.calendarView = calendarView;
        this.layout = linearLayout;
    }

    public void onClick(View view) {
        if (this.calendarView.dateListener != null) {
            try {
                String toString = CodecUtil.toString(view.getTag());
                this.calendarView.lastDate = this.calendarView.dateFormat.parse(toString);
                // Parses the layout tag as an int, and falls back to the date's zero-based month
                // when the tag cannot be parsed.
                int intValue = CodecUtil.parseIntOrDefault(CodecUtil.toString(layout.getTag()), this.calendarView.lastDate.getMonth());
                // One-based month. For example, a March date gives 3, so a page tagged 3 counts as
                // the same month and no scroll is scheduled.
                int month = this.calendarView.lastDate.getMonth() + 1;
                this.calendarView.dateListener.onDateSelected(this.calendarView.lastDate, toString, intValue, layout);
                // A date outside the page's month moves the calendar to it after a delay
                if (month != intValue) {
                    this.calendarView.viewPager.postDelayed(new DelayedRefreshRunnable(this), 1500);
                }
            } catch (ParseException e) {
                // When the tag cannot be parsed, the error is only printed; lastDate stays
                // unchanged and the listener is not called.
                e.printStackTrace();
            }
        }
    }
}
