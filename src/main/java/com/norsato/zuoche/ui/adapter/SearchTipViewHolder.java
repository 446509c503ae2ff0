/*
 * Holds the name and address text views of one suggestion row.
 */
package com.norsato.zuoche.ui.adapter;

import android.widget.TextView;

class SearchTipViewHolder{
	TextView name;
	TextView address;
}
