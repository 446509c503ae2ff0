/*
 * Makes the month panel visible as soon as its show animation starts, so the panel is drawn while
 * animating. Sets pickerVisible to true when the animation ends, which enables the click handlers
 * that check that flag.
 */
package com.norsato.ui.app;

import android.view.View;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {

    final CalendarView calendarView;

    ShowAnimationListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void onAnimationEnd(Animation animation) {
        this.calendarView.pickerVisible = true;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        this.calendarView.monthPanel.setVisibility(View.VISIBLE);
    }
}
