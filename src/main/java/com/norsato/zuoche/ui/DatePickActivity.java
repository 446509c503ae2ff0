/*
 * Lets the user pick a travel date on a CalendarView and returns it to the calling screen. The
 * incoming "deptDate" is highlighted, DatePickListener and DatePickDecorator receive this
 * activity, and the confirm button starts hidden. returnSelectedDate sends selectedDate back under
 * "departDate", not "deptDate", with RESULT_OK, in an Intent aimed at the class named by
 * "fromclass".
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;

import com.norsato.R;
import com.norsato.ui.app.CalendarView;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.Date;

public class DatePickActivity extends BaseActivity implements android.view.View.OnClickListener{
	int selectedColor;
	/**
	 * Captured when the activity is created, including the time of day, so isSelectable needs its
	 * isToday check.
	 */
	Date today = new Date();
	Date selectedDate; 
	
	FragmentManager fragmentManager;
	CalendarView calendarView;
	private ImageButton confirmButton;
	private String fromClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepick);
		confirmButton = (ImageButton) findViewById(R.id.v_headRight);
		confirmButton.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_commit));
		setupHeader("选择乘车日期", true);
		confirmButton.setVisibility(View.GONE);
		fragmentManager = getSupportFragmentManager();
		selectedColor = getResources().getColor(R.color.cal_date_select);
		Intent intent = getIntent();
		fromClassName = intent.getStringExtra("fromclass");
		selectedDate = (Date)intent.getSerializableExtra("deptDate");
		confirmButton.setOnClickListener(this);
		
		calendarView = (CalendarView) findViewById(R.id.calendarP);
	    if(selectedDate != null)
			calendarView.addDayInfo(selectedDate, selectedColor,"");
	    calendarView.setDateListener(new DatePickListener(this));
		calendarView.setDayDecorator(new DatePickDecorator(this));
 		confirmButton.postDelayed(new DatePickSlideRunnable(this), 100);
	}

	final void returnSelectedDate() {
		try {
			// "fromclass" must name a loadable class; if it does not, the error is logged and the
			// screen stays open without a result.
			Intent intent = new Intent(DatePickActivity.this, Class.forName(fromClassName));
			intent.putExtra("departDate", selectedDate);
			setResult(RESULT_OK, intent);
			finish();
			exitAnimation();
		} catch (ClassNotFoundException e) {
			ZuocheApplication.LOG.error(e.getMessage());
		}
	}

	@Override
	public void onClick(View arg0) {
		if(confirmButton==arg0)
		   returnSelectedDate();
	}

	// A date can be picked if it is today or later.
	static boolean isSelectable(DatePickActivity activity, Date date) {
		// Example: with today created at 10:00, a date at 08:00 today is before it but passes
		// isToday; a date yesterday fails both checks.
		return !date.before(activity.today) || DateUtils.isToday(date.getTime());
	}
}
