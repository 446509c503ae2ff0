/*
 * Holds one list row's child views; CommonPlaceAdapter stores it as the row's tag.
 */
package com.norsato.zuoche.dialog;

import android.view.View;
import android.widget.TextView;

/**
 * 显示item的view
 */
class ViewHolder {
    View itemView;
    TextView addLabel;
    TextView nameView;
    TextView addressView;
    TextView settingView;
}
