/*
 * Greys out the dates DatePickActivity rejects as the calendar binds each day, giving them light
 * grey text and the calendar's grey background and making them unclickable; selectable dates are
 * left exactly as rendered.
 */
package com.norsato.zuoche.ui;

import android.widget.TextView;

import com.norsato.ui.app.CalendarView;
import com.norsato.ui.app.DateViewRenderer;

import java.util.Date;

/**
 *	date selectable
 *	 
 */
class DatePickDecorator implements DateViewRenderer{

	final DatePickActivity datePickActivity;
	
	DatePickDecorator(DatePickActivity activity){
		datePickActivity=activity;
	}
	
	@Override
	public void onDateBound(Date date, TextView dateView) {
		if(DatePickActivity.isSelectable(datePickActivity, date)){
			
		}else {
			dateView.setTextColor(0xffcccccc);
			dateView.setBackgroundColor(CalendarView.backgroundGray);
			dateView.setClickable(false);
		}
	}

}
