/*
 * A LinearLayout whose dispatchSetPressed does nothing, so pressing the layout does not press its
 * children.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void dispatchSetPressed(boolean bPressed) {
		return;
	}
}
