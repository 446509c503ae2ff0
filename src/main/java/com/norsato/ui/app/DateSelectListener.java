/*
 * Receives a selected calendar date with its text, the page's month number and the page layout.
 */
package com.norsato.ui.app;

import android.widget.LinearLayout;

import java.util.Date;

public interface DateSelectListener {
    void onDateSelected(Date date,
                        String plainDate,
                        int monthIndex,
                        LinearLayout layout);
}
