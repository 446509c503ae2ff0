/*
 * Holds one content view that scrolls sideways under a Scroller animation, moving the menu layout
 * behind to the same x on each frame. attach must run before the first measure and before any
 * scroll, since onMeasure, onLayout and computeScroll use the two views it stores.
 */
package com.norsato.ui.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单的上层容器：页面内容随滚动平移，露出下层的菜单（SlidingLayout）并让其跟随
 */
public final class SlidingLayout2 extends ViewGroup {
	private final Scroller scroller;
	private View contentView;
	private SlidingLayout behind;

	public SlidingLayout2(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	/**
	 * Holds the page content above the menu layout, which follows every scroll.
	 */
	public final void attach(View content, SlidingLayout behind) {
		this.contentView = content;
		this.behind = behind;
		addView(content);
	}

	/**
	 * Scrolls the content to x (negative opens the menu to the left) over a short animation.
	 */
	public final void smoothScrollToX(int x) {
		int oldX = getScrollX();
		// The scroll starts from the current offset, and dx is the distance left to go: from -200
		// to 0 gives dx 200, over 300 ms.
		scroller.startScroll(oldX, 0, x - oldX, 0, 300);
		invalidate();
	}

	@Override
	public final void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			behind.scrollTo(scroller.getCurrX());
			// Asks for another frame, so computeScroll repeats until computeScrollOffset reports
			// that the animation has finished.
			postInvalidate();
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, width),
				getChildMeasureSpec(heightMeasureSpec, 0, height));
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		contentView.layout(0, 0, r - l, b - t);
	}
}
