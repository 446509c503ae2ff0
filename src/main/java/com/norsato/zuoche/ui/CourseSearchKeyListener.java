/*
 * Starts a course search when Enter is pressed in the search field. It reads the typed name,
 * switches the list to the result adapter and hides the top view. It then launches a load task
 * with the trimmed city name and the typed name, unless a search is already running.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.cache.core.CodecUtil;

class CourseSearchKeyListener implements View.OnKeyListener {
	final SearchCourseActivity outer;
	CourseSearchKeyListener(SearchCourseActivity outer) {
		this.outer = outer;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
		if(keyCode== KeyEvent.KEYCODE_ENTER){
			Context context = v.getContext();
			InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				String name = CodecUtil.toString (outer.searchInput.getEditableText());
				outer.listView.setAdapter(outer.resultAdapter);
				outer.hideViews(outer.topView);
				if(outer.searching==false){
					new SearchCourseLoadTask(outer, outer).execute( outer.cityName.trim(),name);
				}
			}
			// Enter is consumed even when the input method is not active, and every other key
			// passes through.
			return true;
		}
		return false;
	}
}
