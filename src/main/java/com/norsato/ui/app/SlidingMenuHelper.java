/*
 * Rebuilds the slidingManager layout into a menu behind and a page above, then opens or closes the
 * menu by smoothly scrolling the page. The constructor takes both children out of slidingManager.
 * It wraps the menu in a SlidingLayout whose width is the container width minus reservedWidth.
 * That layout is added first, so the page wrapper, added second, is drawn on top.
 */
package com.norsato.ui.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norsato.R;

/**
 * 侧面滑动菜单<br/>
 * 在R.id.slidingManager中，菜单为R.id.slidingBehind，页面内容为R.id.slidingAbove
 */
public final class SlidingMenuHelper {
	private SlidingLayout2 aboveLayout;
	private SlidingLayout behindLayout;
	private boolean opened;
	/**
	 * @param reservedWidth 打开菜单时，主页面的剩余宽度
	 */
	public SlidingMenuHelper(Activity activity, int reservedWidth) {
		final ViewGroup slidingManager = (ViewGroup) activity.findViewById(R.id.slidingManager);
		final View slidingBehind = slidingManager.findViewById(R.id.slidingBehind);
		final View slidingAbove = slidingManager.findViewById(R.id.slidingAbove);
		slidingManager.removeAllViews();
		behindLayout = new SlidingLayout(activity);
		behindLayout.setContent(slidingBehind, reservedWidth);
		aboveLayout = new SlidingLayout2(activity);
		aboveLayout.attach(slidingAbove, behindLayout);
		slidingManager.addView(behindLayout);
		slidingManager.addView(aboveLayout);
		opened = false;
	}
	/**
	 * 关闭菜单
	 */
	public final void close() {
		if (opened) {
			opened = false;
			aboveLayout.smoothScrollToX(0);
		}
	}
	/**
	 * 打开菜单
	 */
	public final void open() {
		if (!opened) {
			opened = true;
			// The target is the negated menu width; close scrolls back to 0.
			aboveLayout.smoothScrollToX(-behindLayout.getContentWidth());
		}
	}
	/**
	 * 是否已经打开
	 */
	public final boolean isOpen() {
		return opened;
	}
}
