/*
 * Supplies calendar page fragments to a ViewPager, each built by CalendarPagerFragment for its
 * position. setPrimaryItem records the shown page's root layout in calendarView.currentLayout,
 * while the separate calendar reference is what each fragment is given.
 */
package com.norsato.ui.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class CalendarPagerAdapter extends FragmentStatePagerAdapter {

    final CalendarView calendarView;
    CalendarView calendar;

    public CalendarPagerAdapter(CalendarView calendarView, FragmentManager fragmentManager, CalendarView calendar) {
        super(fragmentManager);
        this.calendarView = calendarView;
        this.calendar = calendar;
    }

    public Fragment getItem(int i) {
        return new CalendarView.CalendarPagerFragment(calendar).newInstance(i, calendar);
    }

    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        ViewGroup viewGroup2 = (ViewGroup) ((Fragment) obj).getView();
        // getView is null before the fragment's view exists; the previously recorded layout is
        // kept then.
        if (viewGroup2 != null) {
            // The page root must be a LinearLayout, or this cast throws ClassCastException.
            this.calendarView.currentLayout = (LinearLayout) viewGroup2;
        }
    }

    public int getCount() {
        // With one month per page and twelve pages per year, as MonthClickListener's arithmetic
        // assumes, 2400 pages span 200 years.
        return 2400;
    }
}
