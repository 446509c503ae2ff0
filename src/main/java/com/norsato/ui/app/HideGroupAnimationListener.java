/*
 * When its animation ends, sets the tip layout to GONE and sets pickerVisible to true, which
 * MonthClickListener and NextPageClickListener require before acting. Start and repeat do nothing.
 */
package com.norsato.ui.app;

import android.view.View;
import android.view.animation.Animation;

class HideGroupAnimationListener implements Animation.AnimationListener {

    final CalendarView calendarView;

    HideGroupAnimationListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void onAnimationEnd(Animation animation) {
        this.calendarView.tipLayout.setVisibility(View.GONE);
        this.calendarView.pickerVisible = true;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
