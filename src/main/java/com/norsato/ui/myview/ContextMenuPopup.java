/*
 * Shows a ContextMenuView in a focusable popup centred horizontally on an anchor view, placed
 * above the anchor or below it when the anchor's top is within 50dp of the screen top. The
 * constructor links the menu view back to this popup, and showNearView measures the content before
 * placing it.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;

/**
 * 上下文相关的菜单弹出窗口 <br>
 * <br>
 */
public final class ContextMenuPopup extends PopupWindow {
	public ContextMenuPopup(Context context) {
		// The value -2 is wrap content for both width and height, and true makes the popup
		// focusable.
		super(new ContextMenuView(context), -2, -2, true);
		this.menuView = ((ContextMenuView) getContentView());
		this.menuView.setPopupWindow(this);
		Resources resources = context.getResources();
		this.topThreshold = AppUtils.dipToPx(
				resources.getDisplayMetrics(), 50);
		setOutsideTouchable(true);
		// A background drawable, here transparent, is set so that touches outside the popup can
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	private int topThreshold;

	public final void showNearView(View view) {
		int[] locations = new int[2];
		view.getLocationOnScreen(locations);
		boolean forward = locations[1] < this.topThreshold;
		this.menuView
				.setBackgroundResource(forward ? R.drawable.bg_contxt_menu_down
						: R.drawable.bg_contxt_menu);
		this.menuView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		// Example: an anchor at x 100 with width 200 and a menu width of 120 gives x 140; y is the
		// anchor's bottom when showing below, otherwise the menu height above the anchor's top.
		showAtLocation(view, Gravity.NO_GRAVITY, locations[0]
				+ (view.getWidth() - this.menuView.getMeasuredWidth()) / 2,
				locations[1]
						+ (forward ? view.getHeight()
								: -this.menuView.getMeasuredHeight()));
	}

	private ContextMenuView menuView;

	public final ContextMenuView getMenuView() {
		return this.menuView;
	}
}
