/*
 * When the hide animation ends, sets the month panel to GONE and sets pickerVisible to true.
 * MonthClickListener and NextPageClickListener check that flag before acting.
 */
package com.norsato.ui.app;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {

    final CalendarView calendarView;

    HideAnimationListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void onAnimationEnd(Animation animation) {
        this.calendarView.monthPanel.setVisibility(View.GONE);
        this.calendarView.pickerVisible = true;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
