/*
 * Row holder for TrafficItemAdapter that keeps the row's name TextView through view recycling.
 */
package com.norsato.ui.myview;

import android.widget.TextView;

class ActionSheetItemHolder {
    TextView name;

    ActionSheetItemHolder(TrafficItemAdapter adapter) {
    }
}
