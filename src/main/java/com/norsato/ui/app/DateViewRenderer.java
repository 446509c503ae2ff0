/*
 * Callback that lets callers style the TextView shown for a date.
 */
package com.norsato.ui.app;

import android.widget.TextView;

import java.util.Date;

public interface DateViewRenderer {
    void onDateBound(Date date,
                     TextView textView);
}
