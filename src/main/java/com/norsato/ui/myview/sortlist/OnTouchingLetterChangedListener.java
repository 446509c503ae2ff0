/*
 * Receives the label that SideBar maps the current touch position to.
 */
package com.norsato.ui.myview.sortlist;

/**
 * 消息传送接口
 */
public interface OnTouchingLetterChangedListener {
	void onTouchingLetter(String s);
}
