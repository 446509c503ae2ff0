/*
 * Immutable cell of the calendar grid: its date, display text and row and column position. The
 * CalendarView argument is accepted but not stored.
 */
package com.norsato.ui.app;

import java.util.Date;

class CalendarDay {

    final Date date;
    final String text;
    final int row;
    final int column;

    public CalendarDay(CalendarView calendarView,
                       Date dt,
                       String dtText,
                       int row,
                       int column) {
        this.date = dt;
        this.text = dtText;
        this.row = row;
        this.column = column;
    }
}
