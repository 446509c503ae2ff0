package com.norsato.ui.myview.slidelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to uncover a menu. The menu creator fills each row's menu and
 * the item listener hears which menu item of which row was clicked.
 */
public class SwipeMenuListView extends ListView {

	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	public interface OnMenuStateChangeListener {
		void onMenuStateChange(SwipeMenu menu);
	}

	SwipeItemListener mMenuCreator;
	OnMenuItemClickListener mOnMenuItemClickListener;
	OnMenuStateChangeListener mOnMenuStateChangeListener;
	/**
	 * The row the last touch went down on, while it is open or being dragged.
	 */
	SwipeLayout mTouchView;
	private int mTouchPosition = -1;
	private int mTouchState;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new SwipeMenuAdapter(this, getContext(), adapter));
	}

	/**
	 * Rows built after this call get their menus from creator.
	 */
	public void setSwipeListener(SwipeItemListener creator) {
		mMenuCreator = creator;
	}

	public void setSwipeListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int oldPosition = mTouchPosition;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Touching the open row again drags it on from where it stands.
			if (mTouchPosition == oldPosition && mTouchView != null && mTouchView.isOpen()) {
				mTouchState = TOUCH_STATE_X;
				mTouchView.onSwipeTouch(ev);
				return true;
			}
			// A touch on any other row closes the open one.
			if (mTouchView != null && mTouchView.isOpen()) {
				mTouchView.smoothCloseMenu();
			}
			View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
			if (view instanceof SwipeLayout) {
				mTouchView = (SwipeLayout) view;
				mTouchView.onSwipeTouch(ev);
			} else {
				mTouchView = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_NONE) {
				if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mTouchState = TOUCH_STATE_Y;
				} else if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mTouchState = TOUCH_STATE_X;
				}
			}
			if (mTouchState == TOUCH_STATE_X) {
				mTouchView.onSwipeTouch(ev);
				cancelListTouch(ev);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_X) {
				mTouchView.onSwipeTouch(ev);
				if (!mTouchView.isOpen()) {
					mTouchPosition = -1;
					mTouchView = null;
				}
				cancelListTouch(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A sideways drag is not a click or a scroll of the list.
	 */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}
