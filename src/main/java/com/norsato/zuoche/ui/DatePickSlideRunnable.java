/*
 * Rebuilds the activity's calendar around its selected date through the fragment manager, then
 * slides it in from the left with a fixed 300 ms duration that overrides the animation resource's
 * own.
 */
package com.norsato.zuoche.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norsato.R;

class DatePickSlideRunnable implements Runnable {

	final DatePickActivity datePickActivity;
	
	DatePickSlideRunnable(DatePickActivity activity){
		datePickActivity=activity;
	}
	
	@Override
	public void run() {
		datePickActivity.calendarView.init(datePickActivity.fragmentManager, datePickActivity.selectedDate, true);
		Animation slideLeft=AnimationUtils.loadAnimation(datePickActivity, R.anim.slide_left_in);
		slideLeft.setDuration(300);
		datePickActivity.calendarView.startAnimation(slideLeft);
	}

}
