/*
 * Handles a click in the month picker. Only while pickerVisible is true, it hides the picker and
 * jumps the pager to the tagged month within the current year of pages.
 */
package com.norsato.ui.app;

import android.view.View;

import app.cache.core.CodecUtil;

class MonthClickListener implements View.OnClickListener {

    final CalendarView calendarView;

    MonthClickListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void onClick(View view) {
        if (this.calendarView.pickerVisible) {
        	this.calendarView.hidePicker();
            // The tag is the month offset within a year; a tag that cannot be parsed falls back to
            // 0.
            int representMonth = CodecUtil.parseIntOrDefault(CodecUtil.toString(view.getTag()), 0);
            // Stay in the current year of pages and jump to the chosen month
            int index = (this.calendarView.viewPager.getCurrentItem() / 12) * 12 + representMonth;
            // For example, page 30 with month 5 gives 24 + 5 = 29, reached without smooth
            // scrolling.
            this.calendarView.viewPager.setCurrentItem(index, false);
        }
    }
}
