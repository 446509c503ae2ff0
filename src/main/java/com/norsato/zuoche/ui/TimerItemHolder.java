/*
 * Holds the text view of one timer row; TimerSelectAdapter assigns it.
 */
package com.norsato.zuoche.ui;

import android.widget.TextView;

class TimerItemHolder {
    TextView name;

    TimerItemHolder(UserServiceActivity activity, PlaceholderHolder placeholderHolder) {
    }
}
