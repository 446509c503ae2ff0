/*
 * Holds the menu content, sized to the container width minus offset. scrollTo records how far the
 * page above has slid. When fading is on, dispatchDraw shifts the content left by half its width
 * at rest, and the shift shrinks to zero as the slide reaches the full content width.
 */
package com.norsato.ui.app;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单的底层容器，滑动时内容随之平移
 */
public final class SlidingLayout extends ViewGroup {
	private View contentView;
	private int offset;
	private int scrollOffset;
	private boolean fadeEnabled;
	public SlidingLayout(Context context) {
		super(context);
	}
	/**
	 * Must be called before measuring, layout or drawing, because contentView is used there
	 * without a null check.
	 */
	public final void setContent(View view, int secondaryOffset) {
		this.contentView = view;
		this.offset = secondaryOffset;
		addView(contentView);
	}
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		if (fadeEnabled) {
			final float scale = (float) scrollOffset / contentView.getWidth();
			// Example: width 400 and scrollOffset 200 give scale 0.5 and translate (0.125 − 0.5) *
			// 400 = −150, so the content is drawn 150 pixels to the left.
			final float translate = (scale * (0.5f * scale) - 0.5f) * contentView.getWidth();
			canvas.save();
			canvas.translate(translate, 0);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		int contentWidth = getChildMeasureSpec(widthMeasureSpec, 0, width - offset);
		int contentHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
		contentView.measure(contentWidth, contentHeight);
	}
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		contentView.layout(0, 0, r - l - offset, b - t);
	}
	public final void scrollTo(int offset) {
		// The sign is dropped, so −300 and 300 give the same offset, and both are capped at the
		// content width.
		offset = Math.abs(offset);
		if (offset > contentView.getWidth()) {
			offset = contentView.getWidth();
		} else if (offset < 0) {
			offset = 0;
		}
		this.scrollOffset = offset;
		invalidate();
	}
	public final void enableFading() {
		fadeEnabled = true;
	}
	public final void disableFading() {
		fadeEnabled = false;
		invalidate();
	}
	public final int getContentWidth() {
		return contentView.getWidth();
	}
}
