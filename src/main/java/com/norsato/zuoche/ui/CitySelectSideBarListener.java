/*
 * Scrolls the city list to the letter touched on the side index bar.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.sortlist.OnTouchingLetterChangedListener;

class CitySelectSideBarListener implements OnTouchingLetterChangedListener {
	final CitySelectActivity activity;
	
	CitySelectSideBarListener(CitySelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchingLetter(String s) {
		// Only the first character of s counts, and -1 means there is no section for it, so the
		// list stays where it is.
		int position = activity.cityAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			activity.cityListView.setSelection(position);
		}
	}
}
