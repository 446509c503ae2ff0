/*
 * A TextView that breaks a short string with one newline, sizes its maximum lines to the exact
 * height it is given, and copies its pressed state to linked views. setWrappedText only stores the
 * broken text, and onMeasure applies it, so it appears after the next exact-height measure.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norsato.ui.app.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 计划段文本视图 <br>
 * <br>
 */
public class PlanSegmentTextView extends TextView {

	public PlanSegmentTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public PlanSegmentTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private CharSequence wrappedText;

	public final void setWrappedText(CharSequence text) {
		CharSequence result;
		if (!(text instanceof String)) {
			result = text;

		} else {
			String str = (String) text;
			int i = AppUtils.getDisplayWidth(text);
			// estimatedLines is a third of the display width; it is not reset when the input is
			// not a String.
			this.estimatedLines = i / 3;
			if (i <= 3) {
				result = text;
			} else if (str.indexOf("地铁") == 0) {
				result = str.subSequence(0, 2) + "\n" + str.substring(2);
			} else {
				result = text;
				int j = -1;
				float f = 0.0F;
				// Characters outside printable ASCII weigh 1 and ASCII characters weigh 0.5, while
				// j marks the start of the current ASCII run. Example: for 中文字abc the total
				// reaches 3.5 at a, so the break moves back to j and gives 中文字, a newline, then
				// abc.
				for (int k = 0; k < str.length(); k++) {
					char c = str.charAt(k);
					if ((c < ' ') || (c > '~')) {
						j = -1;
						f += 1.0F;
					} else {
						if (-1 == j) {
							j = k;
						}
						f += 0.5F;
					}
					if (f <= 3.0F) {
						continue;
					}
					// break before the run of ASCII characters if it does not start the text
					if ((c >= ' ') && (c <= '~') && (0 < j)) {
						k = j;
					}
					result = str.substring(0, k) + "\n"
							+ str.substring(k);

					break;
				}
			}

		}
		this.wrappedText = result;

	}

	/** 关联的视图 */
	private List linkedViews = new ArrayList();

	public final void addLinkedView(View view) {
		this.linkedViews.add(view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		boolean handled = super.onTouchEvent(evt);
		if (this.linkedViews.size() > 0) {
			boolean pressed = isPressed();
			Iterator iterator = this.linkedViews.iterator();
			while (true) {
				if (!iterator.hasNext())
					return handled;
				((View) iterator.next()).setPressed(pressed);
			}
		}
		return handled;
	}

	@Override
	protected void dispatchSetPressed(boolean bPressed) {
		super.dispatchSetPressed(bPressed);
		if (this.linkedViews.size() != 0) {
			for(Object view:linkedViews){
				((View)view).setPressed(bPressed);
			}
		}
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 1073741824 is MeasureSpec.EXACTLY, so the fitting below runs only when the height is
		// exact.
		if (1073741824 == View.MeasureSpec.getMode(heightMeasureSpec)) {
			// Example: a height of 100 with padding 10 and 10 and a line height of 20 gives 4
			// lines, or 3 with a top drawable.
			int i = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom())
					/ getLineHeight();
			if ((i > 1) && (getCompoundDrawables()[1] != null)) {
				i -= 1;
			}
			if (this.lastMaxLines != i) {
				setMaxLines(i);
				this.lastMaxLines = i;
			}
			if (!getText().equals(this.wrappedText)) {
				setText(this.wrappedText);
			}
			// The ellipsis is dropped only when the estimate is known, fits within the lines, and
			// at least five lines are available.
			if ((-1 != this.estimatedLines) && (i >= 5)
					&& (this.estimatedLines <= i)) {
				setEllipsize(null);
			} else {
				setEllipsize(TextUtils.TruncateAt.END);
			}
		}
	}

	/** 上次最大行数 */
	private int lastMaxLines = Integer.MAX_VALUE;
	/** 估计行数 */
	private int estimatedLines = -1;
}
