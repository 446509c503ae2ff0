/*
 * Checks a swipe-menu list. A creator listener builds two menu items for each row's menu, and a
 * click listener records the position and item index. After layout, row 1's menu holds both items.
 * A leftward drag opens that row by the menu's width, and clicking the second item reports
 * position 1 and index 1.
 */
package com.norsato.ui.myview.slidelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    /**
     * Holds the position and menu index of the last click; both stay -1 until a click arrives.
     */
    private int[] clicked = {-1, -1};

    @Test
    public void swipeShowsCreatorItemsAndClickReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        // This is called twice with different listener types: here the menu creator, and below the
        // click listener.
        list.setSwipeListener(new SwipeItemListener() {
            public void create(SwipeMenu menu) {
                for (String title : new String[] {"重命名", "删除"}) {
                    SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
                    item.setBackground(new ColorDrawable(0xffff0000));
                    item.setWidth(100);
                    item.setTitle(title);
                    item.setTitleSize(15);
                    menu.addMenuItem(item);
                }
            }
        });
        list.setSwipeListener(new OnMenuItemClickListener() {
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
                clicked[1] = index;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        // A fixed 480 by 600 size plus an idle main looper gives the list a layout with child
        // rows.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 600));
        ShadowLooper.idleMainLooper();

        // Each row is a SwipeLayout whose child 1 is the menu view. Each item view's child 0 holds
        // its title.
        SwipeLayout row = (SwipeLayout) list.getChildAt(1);
        ViewGroup menuView = (ViewGroup) row.getChildAt(1);
        assertEquals(2, menuView.getChildCount());
        assertEquals("删除", ((TextView) ((ViewGroup) menuView.getChildAt(1)).getChildAt(0)).getText());

        // The touch is centred vertically on row 1.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        // Eight moves run from x 380 down to 100 in 40 px steps, 20 ms apart, after a down at 400.
        for (int x = 380; x >= 100; x -= 40) {
            t += 20;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(row.isOpen());
        // The content has moved left by 200, the two item widths of 100 added together.
        assertEquals(-200, row.getContentView().getLeft());

        menuView.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        assertEquals(1, clicked[1]);
    }
}
