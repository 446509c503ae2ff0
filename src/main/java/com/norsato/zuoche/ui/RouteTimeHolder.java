/*
 * Holds two text views for a row; the constructor ignores the adapter and assigns neither field.
 */
package com.norsato.zuoche.ui;

import android.widget.TextView;

class RouteTimeHolder {
    TextView start,endView;


    RouteTimeHolder(BookingHistoryAdapter adapter) {

    }
}
