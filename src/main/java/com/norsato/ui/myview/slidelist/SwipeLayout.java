/*
 * Shows one list row as a content view with a menu view laid out just past its right edge, and
 * slides both left to reveal the menu. onSwipeTouch feeds the gesture detector, moves the children
 * directly while dragging and, on release, starts either the open or the close scroller.
 * computeScroll then steps the scroller that matches mState and repositions the children through
 * moveContent until the scroll ends. The menu view keeps a reference back to this layout so it
 * forwards clicks only while isOpen is true.
 */
package com.norsato.ui.myview.slidelist;

import android.annotation.SuppressLint;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	private static final int CONTENT_VIEW_ID = 1;
	private static final int MENU_VIEW_ID = 2;

	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;

	private int mState;
	private View mContentView;
	private SwipeMenuView mMenuView;
	private GestureDetectorCompat mGestureDetector;
	private GestureDetector.OnGestureListener mGestureListener;
	private Interpolator mCloseInterpolator;
	private Interpolator mOpenInterpolator;
	private ScrollerCompat mOpenScroller;
	private ScrollerCompat mCloseScroller;
	private int mDownX;
	private int mStartX;
	boolean mMoved;

	int mSwipeThresholdPx = dp2px(15);
	int mFlingVelocityPx = -dp2px(500);

	public SwipeLayout(View contentView, SwipeMenuView menuView,
			Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(contentView.getContext());
		mState = STATE_CLOSE;
		mCloseInterpolator = closeInterpolator;
		mOpenInterpolator = openInterpolator;
		mContentView = contentView;
		mMenuView = menuView;
		mMenuView.setSwipeLayout(this);
		init();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	private void init() {

		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mGestureListener = new SwipeGestureListener(this);
		mGestureDetector = new GestureDetectorCompat(getContext(),
				mGestureListener, null);

		if (mCloseInterpolator != null) {
			mCloseScroller = ScrollerCompat.create(getContext(),
					mCloseInterpolator);
		} else {
			mCloseScroller = ScrollerCompat.create(getContext());
		}
		if (mOpenInterpolator != null) {
			mOpenScroller = ScrollerCompat.create(getContext(),
					mOpenInterpolator);
		} else {
			mOpenScroller = ScrollerCompat.create(getContext());
		}

		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContentView.setLayoutParams(contentParams);
		// An id below 1, such as View.NO_ID, is replaced with 1; a positive id set by the caller
		// is kept.
		if (mContentView.getId() < 1) {
			mContentView.setId(CONTENT_VIEW_ID);
		}

		mMenuView.setId(MENU_VIEW_ID);
		mMenuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		addView(mContentView);
		addView(mMenuView);
	}

	/**
	 * x is how far the content is shifted left, clamped to the range 0 to the menu width; with a
	 * 200 px menu, 250 becomes 200, which puts the content at -200 and the menu flush with the
	 * right edge.
	 */
	private void moveContent(int x) {
		if ((x) >= mMenuView.getWidth()) {
			x = mMenuView.getWidth();
		}
		if ((x) < 0) {
			x = 0;
		}
		mContentView.layout(0 - x, mContentView.getTop(),
				mContentView.getWidth() - x, getMeasuredHeight());
		mMenuView.layout(
				mContentView.getWidth() - x,
				mMenuView.getTop(),
				mContentView.getWidth() + mMenuView.getWidth() - x,
				mMenuView.getBottom());
	}

	/**
	 * The open scroller yields the shift directly because it starts from the current shift; the
	 * close scroller counts up from 0 to mStartX, so the shift is mStartX minus its position, e.g.
	 * 200 - 50 = 150.
	 */
	@Override
	public void computeScroll() {
		if (mState == STATE_OPEN) {
			if (mOpenScroller.computeScrollOffset()) {
				moveContent(mOpenScroller.getCurrX());
				postInvalidate();
			}
		} else {
			if (mCloseScroller.computeScrollOffset()) {
				moveContent(mStartX - mCloseScroller.getCurrX());
				postInvalidate();
			}
		}
	}

	public View getContentView() {
		return mContentView;
	}

	public boolean isOpen() {
		return mState == STATE_OPEN;
	}

	/**
	 * Snaps shut with no animation; aborting a running close scroll stops computeScroll from
	 * moving the content again afterwards.
	 */
	public void closeMenu() {

		if (mCloseScroller.computeScrollOffset()) {
			mCloseScroller.abortAnimation();
		}
		if (mState == STATE_OPEN) {
			mState = STATE_CLOSE;
			moveContent(0);
		}
	}

	public void smoothCloseMenu() {
		mState = STATE_CLOSE;
		// Content left is negative while shifted, so its negation is the current shift, e.g. left
		// -200 gives 200, animated back to 0 over 350 ms.
		mStartX = -mContentView.getLeft();
		mCloseScroller.startScroll(0, 0, mStartX, 0, 350);
		postInvalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Resting layout: the content fills the width at x 0 and the menu sits off-screen to the
		// right at the content's height; moveContent is what brings it into view.
		mContentView.layout(0, 0, getMeasuredWidth(),
				mContentView.getMeasuredHeight());
		mMenuView.layout(getMeasuredWidth(), 0, getMeasuredWidth()
				+ mMenuView.getMeasuredWidth(),
				mContentView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An unspecified width lets the menu take the sum of its item widths, while its height is
		// forced to this row's measured height.
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	public void setPosition(int position) {
		mMenuView.setPosition(position);
	}
	
	public boolean onSwipeTouch(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved left; when the menu is already open its width is
			// added so the drag continues from the open position, e.g. width 200 and a 50 px move
			// right gives 150.
			int dis = (int) (mDownX - ev.getX());
			dis = dis + (mState == STATE_OPEN ? mMenuView.getWidth() : 0);
			moveContent(dis);
			break;
		case MotionEvent.ACTION_UP:
			// Opens when mMoved is set or the leftward drag exceeds half the menu width; with a
			// 200 px menu, a 120 px drag opens and an 80 px drag closes.
			if (mMoved || mDownX - ev.getX() > mMenuView.getWidth() / 2) {
				mState = STATE_OPEN;
				// Scrolls from the current shift by a full menu width; moveContent clamps the
				// overshoot, so a shift of 120 ends at 200, not 320.
				mOpenScroller.startScroll(-mContentView.getLeft(), 0,
						mMenuView.getWidth(), 0, 350);
				postInvalidate();
			} else {
				smoothCloseMenu();
				return false;
			}
			break;
		}
		return true;
	}

}
