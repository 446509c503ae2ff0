/*
 * Holds the name and address text views of one tip row.
 */
package com.norsato.zuoche.ui.adapter;

import android.widget.TextView;

class AmapTipViewHolder{
	TextView name;
	TextView address;
}
