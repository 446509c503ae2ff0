/*
 * Loads recent ticket searches from the fragment's traffic repository in the background.
 * doInBackground returns the negation of StringUtils.isEmpty on that list. onSuccess starts the
 * ticket_down animation on the option image and hands the list to the history adapter.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.norsato.R;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.AsyncLoadTask;

import com.norsato.util.StringUtils;

import java.util.List;

class BookingLoadTask extends AsyncLoadTask {

    final BookingFragment fragment;
    private List stations;

    public BookingLoadTask(BookingFragment f, Activity a) {
        super(f, a);
        fragment = f;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        stations = ((TrafficRepository) fragment.traffic).listRecentSearchTicketModes();
        return !StringUtils.isEmpty(stations);

    }

    protected void onSuccess() {
        LinearInterpolator linear = new LinearInterpolator();
        Animation animationDown = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.ticket_down);
        // setFillAfter keeps the image at the animation's end state instead of snapping back.
        animationDown.setFillAfter(true);
        animationDown.setInterpolator(linear);
        fragment.ticketOptionImg.startAnimation(animationDown);
        BookingHistoryAdapter adapter = fragment.historyAdapter;
        // The adapter gets the repository's list reference itself rather than a copy, then
        // redraws.
        adapter.list = stations;
        adapter.notifyDataSetChanged();
    }
}
