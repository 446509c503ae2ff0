/*
 * Advances the pager one page without animation, only while pickerVisible is true. ViewPager
 * clamps the index to its last page.
 */
package com.norsato.ui.app;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {

    final CalendarView calendarView;

    NextPageClickListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void onClick(View view) {
        if (this.calendarView.pickerVisible) {
        	int index = this.calendarView.viewPager.getCurrentItem()+1;
            this.calendarView.viewPager.setCurrentItem(index,false);
        }
    }
}
