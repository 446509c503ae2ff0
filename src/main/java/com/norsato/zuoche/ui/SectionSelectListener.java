/*
 * Scrolls the station choice list to the section of a touched index letter, using the station
 * adapter when isStart is set and the city adapter otherwise.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.sortlist.OnTouchingLetterChangedListener;

class SectionSelectListener implements OnTouchingLetterChangedListener {
    final StationChooseActivity stationChooseActivity;

    SectionSelectListener(StationChooseActivity stationChooseActivity) {
        this.stationChooseActivity = stationChooseActivity;
    }

    @Override
    public void onTouchingLetter(String s) {
        if (this.stationChooseActivity.isStart) {
            // Only the first character is used; a result of -1 means there is no section for that
            // character, and the list is left where it is.
            int pos = this.stationChooseActivity.stationAdapter.getPositionForSection(s.charAt(0));
            if (pos != -1) {
                this.stationChooseActivity.listView.setSelection(pos);
            }
        } else {
            int pos = this.stationChooseActivity.cityListAdapter.getPositionForSection(s.charAt(0));
            if (pos != -1) {
                this.stationChooseActivity.listView.setSelection(pos);
            }
        }
    }
}
