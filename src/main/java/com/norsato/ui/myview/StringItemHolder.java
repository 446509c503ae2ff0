/*
 * Row holder for StringItemAdapter that keeps the row's name TextView through view recycling.
 */
package com.norsato.ui.myview;

import android.widget.TextView;

class StringItemHolder {
    TextView name;

    StringItemHolder(StringItemAdapter adapter) {
    }
}
