package com.norsato.ui.myview.slidelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One cell of a swipe menu: its background, width in px, title and title style. SwipeMenuView
 * draws the icon only when there is one.
 */
public class SwipeMenuItem {

	private Drawable icon;
	private Drawable background;
	private String title;
	private int titleColor;
	private int titleSize;
	private int width;

	public SwipeMenuItem(Context context) {
	}

	public Drawable getIcon() {
		return icon;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
