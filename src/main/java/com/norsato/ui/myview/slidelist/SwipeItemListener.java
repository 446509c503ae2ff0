package com.norsato.ui.myview.slidelist;

/**
 * Menu creator: fills the swipe menu of each list row with its items.
 */
public interface SwipeItemListener {
	void create(SwipeMenu menu);
}
