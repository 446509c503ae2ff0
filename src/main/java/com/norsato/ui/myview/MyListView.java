package com.norsato.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 本类用来处理ListView同时滚动和左右滑屏两种手势冲突问题
 */
public class MyListView extends ListView {

	private GestureDetector gestureDetector;

    public MyListView(Context context,AttributeSet attrs) {
        super(context,attrs);

		gestureDetector=new GestureDetector(new ScrollGestureListener());
		// 设置滚动时的FadingEdge值
		setFadingEdgeLength(0);
    }

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector=new GestureDetector(new ScrollGestureListener());
	}

	/**
	 * 手势监听
	 */
	final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * 纵向滑动距离不小于横向滑动距离时拦截事件
		 * @param e1                the first down motion event that started the scroll
		 * @param e2                the move motion event that triggered the current onScroll
		 * @param velocityX         the distance scrolled along the x axis
		 * @param velocityY         the distance scrolled along the y axis
		 */
		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Despite their names, these are scroll distances. For example, dx 5 with dy 5 is
			// intercepted, while dx 6 with dy 5 passes to the children as a horizontal swipe.
			return Math.abs(velocityY)>=Math.abs(velocityX);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The super call keeps ListView's own gesture tracking running, but only the detector
		// decides interception.
		super.onInterceptTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}
}
