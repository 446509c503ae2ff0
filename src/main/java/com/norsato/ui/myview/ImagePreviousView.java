/*
 * Shows a horizontal row of item views in a scrollable strip and adds a shake-to-delete mode. The
 * constructor builds the horizontal LinearLayout that every other method uses as container. A long
 * click on a view tagged "shake" makes all items shake. A click on a view tagged "del" shrinks
 * that view's parent away. RemoveViewTask removes a view from the container after a short
 * background pause and ends shake mode once the row is empty.
 */
package com.norsato.ui.myview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import app.cache.core.CodecUtil;

/**
 * 图片近景容器视图. 添加了摇动删除的功能
 */
public class ImagePreviousView extends HorizontalScrollView
		implements View.OnClickListener, View.OnLongClickListener {
	private final String deleteTag = "del";
	private final String shakeTag = "shake";
	private OnDeleteListener deleteListener;
	private OnShakeListener shakeListener;
	private ViewGroup container;
	private RotateAnimation shakeAnimation;
	/**
	 * Set by startShaking and cleared only when RemoveViewTask empties the container; while it is
	 * true, long clicks do not restart the shake.
	 */
	private boolean shaking;
	private Activity activity;
	private Resources resources;
	private int viewId;

	/**
	 * 必须要求设置id
	 */
	public ImagePreviousView(Context context, AttributeSet attrs) {
		super(context, attrs);

		activity = (Activity) context;
		resources = activity.getResources();
		// getId returns -1 (View.NO_ID) when the layout gives no id, and construction is refused
		// in that case.
		viewId = getId();
		if (viewId == -1)
			throw new NullPointerException("该控件必须设置id");

		// Turns between -1 and 1 degree about the view center, with two swings in each 300 ms
		// pass; a repeat count of -1 repeats it until the animation is cleared.
		shakeAnimation = new RotateAnimation(-1, 1, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		shakeAnimation.setInterpolator(new CycleInterpolator(2));
		shakeAnimation.setDuration(300);
		shakeAnimation.setRepeatCount(-1);

		setHorizontalScrollBarEnabled(false);

		LinearLayout ll = new LinearLayout(activity);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(llp);
		container = ll;
		addView(container);
	}

	/** 添加消失的动画 */
	private synchronized void removeWithAnimation(View view) {
		view.clearAnimation(); // 清除已经存在的动画
		// Shrinks the view from full size to zero about its center over 300 ms, and fill-after
		// keeps it at zero size once the animation ends.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new RemoveAnimationListener(this, view));
		view.setAnimation(scaleAnimation);
	}

	@Override
	public synchronized void onClick(View view) {
		/*
		 * 点击处理：<br> 1. 如果点击的是"删除"按钮, 则移除图片视图.
		 */
		String tag = CodecUtil.toString(view.getTag());
		if (deleteTag.equals(tag)) {
			View parentView = (View) view.getParent();
			findChildIndex(parentView);
			removeWithAnimation(parentView);
			if (deleteListener != null)
				getId();
		} else if (!shaking && shakeTag.equals(tag) && shakeListener != null) {
			findChildIndex(view);
		}
	}

	/**
	 * Searches by identity and returns -1 when the view is not a direct child of container.
	 */
	private synchronized int findChildIndex(View child) {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) == child)
				return i;
		}
		return -1;
	}

	@Override
	public boolean onLongClick(View view) {
		if (!shaking && shakeTag.equals(CodecUtil.toString(view.getTag()))) {
			startShaking();
			return true;
		}
		return false;
	}

	private synchronized void startShaking() {
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			// Each item must be a ViewGroup with a second child at index 1, which is made visible
			// here; any other item layout makes this loop throw.
			ViewGroup child = (ViewGroup) view;
			child.getChildAt(1).setVisibility(VISIBLE);
			view.startAnimation(shakeAnimation);
		}
		shaking = true;
	}
	
	public static interface OnDeleteListener {
	}

	public static interface OnShakeListener {
	}

	final class RemoveViewTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object... params) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return ((View[]) params)[0];
		}

		@Override
		protected final void onPostExecute(Object result) {
			View view = (View) result;
			// onPostExecute runs on the UI thread, so the container can be changed here; shake
			// mode ends only when the last item is gone.
			container.removeView(view);
			if (container.getChildCount() == 0)
				shaking = false;
		}
	}
}
