/*
 * Holds one name TextView; its constructor ignores both arguments and sets nothing.
 */
package com.norsato.zuoche.ui;

import android.widget.TextView;

class MineAboutViewHolder {
    
    TextView name;

    MineAboutViewHolder(MineAboutActivity a, AboutContext context) {
    }

}
