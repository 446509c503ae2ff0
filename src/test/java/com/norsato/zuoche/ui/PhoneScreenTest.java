/*
 * Walks from the launch screen on a 360 x 740 dp display with native graphics. It goes through the
 * introduction pager and the privacy screen into the main screen, then over three tabs. Every
 * touch is a down and up pair sent to the window, and it must produce a click, which an
 * accessibility delegate detects. check asserts that each visible view with an id and some content
 * has a size, fits the display unless it sits inside a scroller, and is the topmost clickable view
 * at its own centre. Each dialog or screen a control opens is checked and closed before the next
 * control.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start followed by touch on a phone of 360 x 740 dp, every control on its way checked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void everyControlWithinThreeTouchesOfTheStartIsShownAndTakesATouch() {
		// Start.next(Start.launch()) gives the screen the launcher opens, here the introduction
		// pager.
		Activity introduce = Start.next(Start.launch());
		ViewPager pager = (ViewPager) introduce.findViewById(R.id.pg_app);
		// Jumps to the last page without animation. Any child whose start button is visible is
		// kept, and the last such child wins.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.introduce_item_btn);
			if (button.getVisibility() == View.VISIBLE) start = button;
		}
		Activity privacy = open(introduce, start);
		Activity main = open(privacy, privacy.findViewById(R.id.user_privacy_bt));
		closeGuide(main);
		for (int tab : new int[] {R.id.main_travel, R.id.main_order, R.id.main_mine}) {
			touch(main, main.findViewById(tab));
			// touched is true here, so the window is checked only for size and bounds; each
			// control's own touch below shows it takes clicks.
			check(main.getWindow().getDecorView(), true);
			// Controls are collected once, after the tab shows. A control hidden by an earlier
			// touch stays in the list and is skipped by the isShown test.
			for (View control : controls(main.findViewById(R.id.tabContent), new ArrayList<View>())) {
				// The latest dialog is read before and after the touch, so only a dialog this
				// touch opened is checked and dismissed.
				Dialog before = ShadowDialog.getLatestDialog();
				if (control.isShown()) touch(main, control);
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != before && dialog.isShowing()) {
					check(dialog.getWindow().getDecorView(), false);
					dialog.dismiss();
				}
				Intent next = shadowOf(main).getNextStartedActivity();
				// An intent with no component names no screen class to build, so it is skipped.
				if (next == null || next.getComponent() == null) continue;
				// Each opened screen is built from its intent, checked after its guide layer is
				// closed, and then finished.
				Activity screen = Robolectric.buildActivity(Start.classOf(next), next).setup().get();
				closeGuide(screen);
				check(screen.getWindow().getDecorView(), false);
				screen.finish();
			}
		}
	}

	/** A first start shows a screen's guide layer over it, until it is touched. */
	private static void closeGuide(Activity screen) {
		// Idling first lets the screen lay out before isShown is read.
		Start.idle();
		View guide = screen.findViewById(R.id.travel_newfirst);
		if (guide != null && guide.isShown()) touch(screen, guide);
	}

	/** Touches the control and gives the screen it opens. */
	private static Activity open(Activity from, View control) {
		touch(from, control);
		return Start.next(from);
	}

	/** A touch at the control's centre, down and up through its window, must reach its click. */
	private static void touch(Activity activity, View control) {
		// A one-element array lets the anonymous delegate set a flag that is read after the touch.
		final boolean[] clicked = {false};
		control.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void sendAccessibilityEvent(View host, int type) {
				// View.performClick sends TYPE_VIEW_CLICKED, so the flag turns true only when the
				// touch reached the click.
				clicked[0] |= type == android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED;
			}
		});
		Start.idle();
		int[] at = new int[2];
		control.getLocationInWindow(at);
		// Centre in window coordinates; a 100 x 40 px view at (20, 300) is touched at (70, 320).
		float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Both events share one down time, and the up comes 50 ms later, well within a tap rather
		// than a long press.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		Start.idle();
		// The delegate is removed so the control keeps no test delegate after the touch.
		control.setAccessibilityDelegate(null);
		assertTrue(name(control) + " takes no touch", clicked[0]);
	}

	/**
	 * Each shown control and content view with an id has a size, lies on the screen (unless it
	 * scrolls) and, when it is clicked, is what a touch at its centre lands on.
	 */
	private static void check(View root, boolean touched) {
		Start.idle();
		// The display size in pixels is the bound that views outside any scroller must fit within.
		int width = root.getResources().getDisplayMetrics().widthPixels, height = root.getResources().getDisplayMetrics().heightPixels;
		List<View> views = new ArrayList<View>();
		Set<View> scrolling = new HashSet<View>();
		content(root, views, scrolling, false);
		for (View view : views) {
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
			if (!scrolling.contains(view)) {
				// Bounds are in screen coordinates, so a view 10 px past the right edge fails even
				// when its parent clips it.
				assertTrue(name(view) + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= width && at[1] + view.getHeight() <= height);
			}
			if (!touched && view.hasOnClickListeners()) {
				// The view's centre is made relative to the root by subtracting the root's screen
				// location, and hit then finds the topmost clickable view there.
				View hit = hit(root, at[0] - location(root)[0] + view.getWidth() / 2, at[1] - location(root)[1] + view.getHeight() / 2);
				// Walks parents from the hit view up towards the checked view. If the walk reaches
				// a null parent, or a parent that is not a View, the check fails and names what
				// covers the view.
				for (View up = hit; up != view; up = (View) up.getParent()) {
					assertTrue(name(view) + " is covered by " + (hit == null ? "nothing that takes a touch" : name(hit)), up != null && up.getParent() instanceof View);
				}
			}
		}
	}

	private static int[] location(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at;
	}

	/** The view a touch at (x, y) of the root goes to: the topmost one that takes clicks. */
	private static View hit(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are tried from last to first, so the one drawn on top that holds the point
			// wins.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				// Maps the point into the child's coordinates; x 150 in a group scrolled by 0,
				// with a child at left 100, gives cx 50.
				int cx = x + group.getScrollX() - child.getLeft(), cy = y + group.getScrollY() - child.getTop();
				if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
					View hit = hit(child, cx, cy);
					if (hit != null) return hit;
				}
			}
		}
		// If no child holds a clickable view at the point, the view answers itself when clickable.
		// Otherwise it returns null, which lets the caller try the next sibling.
		return view.isClickable() ? view : null;
	}

	/** The shown views with an id that show something or take clicks; those that scroll are marked. */
	private static void content(View view, List<View> out, Set<View> scrolling, boolean scrolls) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (scrolls) scrolling.add(view);
		// A view shows something when it is a non-empty text, an image with a drawable or a
		// background, or an adapter view with items. Any other view is listed only if it takes
		// clicks.
		boolean shows = view instanceof TextView ? ((TextView) view).length() > 0
				: view instanceof ImageView ? ((ImageView) view).getDrawable() != null || view.getBackground() != null : view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 0;
		if (view.getId() != View.NO_ID && (view.hasOnClickListeners() || shows)) out.add(view);
		// Adapter views are not entered, so their rows are neither listed nor checked.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Inside a ScrollView, HorizontalScrollView or ViewPager, every deeper view is marked
			// as scrolling and skips the screen bound check.
			boolean inner = scrolls || view instanceof ScrollView || view instanceof android.widget.HorizontalScrollView || view instanceof ViewPager;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) content(((ViewGroup) view).getChildAt(i), out, scrolling, inner);
		}
	}

	private static List<View> controls(View view, List<View> out) {
		if (view.getVisibility() != View.VISIBLE) return out;
		// Only views with an id and a click listener count as controls, listed in tree order.
		if (view.getId() != View.NO_ID && view.hasOnClickListeners()) out.add(view);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) controls(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	private static String name(View view) {
		// A view is named by its resource entry name, or by its class when it has no id, followed
		// by its screen's class, for use in failure messages.
		String id = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
		return id + " of " + view.getContext().getClass().getSimpleName();
	}
}
