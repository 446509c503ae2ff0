/*
 * Reacts to a date picked in the calendar by clearing earlier day marks and storing the date as
 * the activity's selectedDate. It then marks that date with the selected color and an empty label,
 * redraws the calendar and returns the date through the activity.
 */
package com.norsato.zuoche.ui;

import android.widget.LinearLayout;

import com.norsato.ui.app.DateSelectListener;

import java.util.Date;

class DatePickListener implements DateSelectListener {
    DatePickListener(DatePickActivity datePickActivity) {
        this.datePickActivity = datePickActivity;
    }

    @Override
    public void onDateSelected(Date date, String s, int i, LinearLayout linearlayout) {
        datePickActivity.calendarView.clearDayInfo();
        datePickActivity.selectedDate = date;
        datePickActivity.calendarView.addDayInfo(datePickActivity.selectedDate, datePickActivity.selectedColor, "");
        datePickActivity.calendarView.notifyChanged();
        datePickActivity.returnSelectedDate();
    }

    final DatePickActivity datePickActivity;
}
