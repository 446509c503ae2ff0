/*
 * Holds the views of one reminder row and the reminder it shows; the constructor assigns nothing,
 * so the caller must set the fields before use.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsato.zuoche.traffic.Awoke;

// 每个提醒项的可视组件载体
class AwokeHolder {
    View rootView;

    TextView titleText;
    TextView subtitleText;
    TextView statusText;
    ToggleButton toggle;

    Awoke awoke;

    AwokeHolder(AwokeActivity activity) {
    }
}
