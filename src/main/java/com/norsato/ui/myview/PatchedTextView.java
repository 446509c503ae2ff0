/*
 * A TextView whose measuring, gravity setting and text setting retry with a plain String copy of
 * the text when the normal call throws, which drops any spans.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PatchedTextView extends TextView {
	public PatchedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
			// Replacing the text with its String form removes styling before measuring again; a
			// second failure is not caught.
			super.setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch (Exception e) {
			super.setText(getText().toString());
			super.setGravity(gravity);
		}
	}

	public void setText(CharSequence text,
			TextView.BufferType type) {
		try {
			super.setText(text, type);
		} catch (Exception e) {
			// The fallback drops both the requested buffer type and any spans.
			super.setText(text.toString());
		}
	}
}
