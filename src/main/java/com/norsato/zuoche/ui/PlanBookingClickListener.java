/*
 * Opens the booking web page for one trip leg. It builds the URL from the site URL plus the
 * booking path. As parameters, it sends the leg's note and headsign, URL-encoded, together with
 * tomorrow's date.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norsato.zuoche.fqa.FqaConstants;
import com.norsato.zuoche.traffic.Leg;

import java.util.Calendar;
import java.util.Date;

import app.cache.core.CodecUtil;

class PlanBookingClickListener implements View.OnClickListener {
    private final PlanDetailActivity activity;
    private final Leg leg;

    PlanBookingClickListener(PlanDetailActivity activity, Leg leg) {
        this.activity = activity;
        this.leg = leg;
    }

    public void onClick(View v) {// 订票
        Calendar calendar = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this adds one day and rolls over months and years; the 31st
        // of a 31-day month becomes the 1st of the next.
        calendar.add(5, 1);// 明天
        Date date = calendar.getTime();
        String kUp = Uri.encode(leg.getNote());
        String kDown = Uri.encode(leg.getHeadsign());
        Intent intent = new Intent(activity, BookingWebActivity.class);
        intent.putExtra("webUrl", activity.appComponent.getSiteUrl() + FqaConstants.BOOKING_PATH);
        // Each encoded value is sent under two keys, kUp and up for the note, kDown and down for
        // the headsign; the date uses CodecUtil.formatIsoBasic.
        intent.putExtra("params", "kUp=" + kUp + "&up=" + kUp + "&kDown=" + kDown + "&down=" + kDown + "&date=" + CodecUtil.formatIsoBasic(date));
        activity.startActivity(intent);
    }
}
