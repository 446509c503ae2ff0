/*
 * Lets the user close the current Activity by dragging right from the left edge.
 * onInterceptTouchEvent takes over a mostly horizontal move that began near the left edge.
 * onTouchEvent then scrolls the parent view recorded in onLayout, and on release either starts a
 * closing Scroller run or springs back. computeScroll advances the Scroller each frame and, when a
 * closing run ends, calls the listener, which by default finishes the Activity with no transition.
 */
package com.norsato.ui.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 可滑动的布局, 右滑可关闭当前界面
 */
public class SlidingLayout extends RelativeLayout {
	Activity activity;
	/**
	 * These are raw screen coordinates: downX and downY come from the last ACTION_DOWN and lastX
	 * from the previous move; contentWidth is this layout's width.
	 */
	private int downX, downY, contentWidth, lastX;
	private ViewGroup contentView;
	private Scroller scroller;
	private int animDuration=400;//自身常量，不是类常量
	private int edgeX;
	private int touchSlop;

	private int keyboardSlop;

	private Context context;
	private OnSlideListener listener;
	private AlphaAnimation fadeInAnimation, fadeOutAnimation;
	private boolean isDragging,isClosing,
			shouldHideKeyboard;
	InputMethodManager inputMethodManager;
	public static interface OnSlideListener {
		void onSlideComplete();
	}

	public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With edgeX at -30, a slide can start only when the down point's raw x is 30 or less; see
		// isOutsideEdge.
		edgeX = -30;
		keyboardSlop=edgeX;
		this.context = context;
		activity = (Activity) this.context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		listener = defaultListener;
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public SlidingLayout(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}

	/**
	 * 横向移动超过触摸阈值且纵向移动未超过阈值时拦截事件, 开始滑动
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
				// lastX is reset along with downX so that the first move's dx is measured from the
				// down point.
				downX = lastX = (int) ev.getRawX();
				downY = (int) ev.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int moveX= (int) ev.getRawX();
				int moveY= (int) ev.getRawY();
                if (shouldHideKeyboard &&activity.getCurrentFocus() instanceof EditText
                        &&Math.abs(downY - moveY)>keyboardSlop) {
					inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
                if (!isOutsideEdge()){
				// Intercepts only once horizontal travel exceeds touchSlop while vertical travel
				// stays below it; the events that follow go to onTouchEvent.
				if ( Math.abs(moveX-downX) > touchSlop
						&&Math.abs((int)ev.getRawY()-downY)<touchSlop) {
					showFadeOut();
					return true;
				}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isOutsideEdge())
					return true;

                int moveX = (int)event.getRawX();
                // When the finger moves right, dx is negative, and scrollBy shifts the parent's
                // content right, so getScrollX goes negative as the page is dragged.
                int dx = lastX - moveX;
                lastX = moveX;
                if (Math.abs(moveX - downX) > touchSlop &&
                        Math.abs((int) event.getRawY() - downY) < touchSlop)
                    isDragging = true;

				if (moveX - downX >= 0 && isDragging){
				contentView.scrollBy(dx, 0);
                }
				break;

            case MotionEvent.ACTION_UP:
                if (isOutsideEdge())
                    return true;

                isDragging = false;
                // Example: with a width of 1000, a scrollX of -400 passes the -300 threshold, and
                // the run scrolls by -(1000-400)+1 = -599, ending at -999.
                if (contentView.getScrollX() <= -contentWidth * 0.3) {
                    isClosing = true;
                    scroller.startScroll(contentView.getScrollX(), 0, -(contentWidth + contentView.getScrollX()) + 1, 0,
                        animDuration);
                    postInvalidate();
                } else {
                    resetPosition();// 滑动没超过宽度的30%，则缓慢弹回
                    showFadeIn();
                    isClosing = false;
                }
                break;
        }
        return true;
	}

	private boolean isOutsideEdge() {
		// True when the down point lies to the right of the edge width, the magnitude of edgeX.
		// In that case moves and ups are consumed without sliding.
		return downX > -edgeX;
	}

	private synchronized void showFadeIn() {
		if (fadeInAnimation == null) {
			fadeInAnimation = new AlphaAnimation(0.85f, 1.0f);
			fadeInAnimation.setDuration(animDuration);
			fadeInAnimation.setFillAfter(true);
		}
		startAnimation(fadeInAnimation);
	}

	private synchronized void showFadeOut() {
		if (fadeOutAnimation == null) {
			fadeOutAnimation = new AlphaAnimation(1.0f, 0.85f);
			fadeOutAnimation.setDuration(animDuration);
			fadeOutAnimation.setFillAfter(true);
		}
		startAnimation(fadeOutAnimation);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
            // The parent is the view that gets scrolled, so it must be a ViewGroup; contentView
            // and contentWidth are only set once a layout pass reports a change.
            contentView = (ViewGroup)getParent();
			contentWidth = getWidth();
		}
	}

	private OnSlideListener defaultListener = new OnSlideListener() {
		@Override
		public void onSlideComplete() {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
	};

	private void resetPosition() {
		showFadeIn();
		// Scrolls from the current offset back to 0 over animDuration; computeScroll carries out
		// the movement frame by frame.
		scroller.startScroll(contentView.getScrollX(), 0, -contentView.getScrollX(), 0, animDuration);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			// isClosing tells a finished closing run apart from a finished spring-back; if there
			// is no listener, the page springs back to 0 instead.
			if (scroller.isFinished() && isClosing) {
				if (listener != null) {
					listener.onSlideComplete();
				} else {
					resetPosition();
					isClosing = false;
				}
			}
		}
	}
}
