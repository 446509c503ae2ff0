/*
 * Moves the pager back one page without animation. It does not check pickerVisible, and ViewPager
 * clamps an index of -1 to 0.
 */
package com.norsato.ui.app;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {

    final CalendarView calendarView;

    PreviousPageClickListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void onClick(View v) {
    	int index = calendarView.viewPager.getCurrentItem()-1;
    	calendarView.viewPager.setCurrentItem(index, false);
    }
}
