/*
 * Stacks a pull-to-refresh header above a list in a vertical LinearLayout, hiding the header with
 * a negative top margin. onTouch checks whether listView sits at its top. While the finger pulls
 * down, it lowers the header by a third of the travel and switches between a pulling state (0) and
 * stateRelease. On release it starts a RefreshTask thread with a pending state. The static expand,
 * settle and collapse routines step the margin by posting messages to handler and sleeping between
 * steps, so they must run off the UI thread. updateHeader redraws text and icons when the state
 * changes, and onInterceptTouchEvent flags fast rightward swipes.
 */
package com.norsato.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsato.R;

/*
 * Custom Layout & Pull To Refresh 
 * */
public class RefreshListView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public interface RefreshListener {
    }

    public interface LoadMoreListener {
    }

    ListView listView;
    RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    /**
     * The named states are 1, 2 and 3. State 0, used in onTouch, updateHeader and stopLoading, is
     * the unnamed pulling state.
     */
    private final int stateRelease = 1;// 释放刷新
    private final int stateLoading = 2;// 正在刷新
    private final int stateDone = 3;// 刷新完成

    private LayoutInflater inflater;
    private View msgView;
    private TextView msgText;
    private TextView updatedAtView;// 最后更新
    private RotateAnimation loadingAnimation;
    /**
     * downY is the point the pull distance is measured from. downX and moveX feed the horizontal
     * swipe test.
     */
    private float downY, moveX, downX;
    /**
     * True while the list shows its first item flush with the top, or when the list has no
     * children.
     */
    private boolean atTop;
    View headerView;
    ViewGroup.MarginLayoutParams headerParams;
    int state;// 表当前状态
    /**
     * updateHeader redraws only when state differs from lastState. updatedKeySuffix completes the
     * preference key, giving "updated_at-1" with the initial -1.
     */
    private int lastState, updatedKeySuffix = -1;
    /**
     * Set by startRefresh just before it starts the RefreshTask thread.
     */
    int pendingState;
    /**
     * Negative 60dp in pixels: the margin that puts the header fully above the view.
     */
    int hiddenMargin;
    private ImageView loadingIcon, arrowIcon;
    private TextView descriptionText;
    private String updatedAtText;

    private int touchSlop;
    private boolean loadingMore = false;

    private SharedPreferences prefs;

    Handler handler;

    public RefreshListView(Context context, AttributeSet attr) {
        super(context, attr);
        state = stateDone;
        lastState = state;
        handler = new RefreshHandler(this);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        msgView = inflater.inflate(R.layout.pull_to_refresh_msg, null);
        msgText = (TextView) msgView.findViewById(R.id.tv_msg);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);

        loadingIcon = (ImageView) headerView.findViewById(R.id.iv_loading);
        arrowIcon = (ImageView) headerView.findViewById(R.id.arrow);
        // One full turn about the icon's own center each second, linear and endless, played while
        // loading.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        descriptionText = (TextView) headerView.findViewById(R.id.description);
        updatedAtView = (TextView) headerView.findViewById(R.id.updated_at);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        updatedAtView.setText("");
        setOrientation(LinearLayout.VERTICAL);
        addView(headerView, 0);
        hiddenMargin = -AppUtils.dipToPx(context.getResources().getDisplayMetrics(), 60);
        // addView gave the header LinearLayout.LayoutParams, a MarginLayoutParams subclass, so
        // this cast holds.
        headerParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
        headerParams.topMargin = hiddenMargin;
        headerView.setLayoutParams(headerParams);
    }

    boolean horizontalSwipe = false;// 水平拖动

    private VelocityTracker mVelocityTracker;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            downX = ev.getRawX();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            moveX = ev.getRawX();
            // A swipe needs more than 150 px of rightward travel at over 1000 px/s. For example,
            // 200 px at 1500 px/s counts, but 200 px at 800 px/s does not. Leftward moves give a
            // negative dx and never count. The velocity comes from the tracker that onTouch fills,
            // or is 0 when there is none.
            int dx = (int) (moveX - downX);

            int xVelocity = 0;
            if (mVelocityTracker == null) {
                xVelocity = 0;
            } else {
                mVelocityTracker.computeCurrentVelocity(1000);
                xVelocity = Math.abs((int) mVelocityTracker.getXVelocity());
            }
            if (dx > 150 && (xVelocity > 1000)) {
                horizontalSwipe = true;
            } else {
                horizontalSwipe = false;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            // The tracker is recycled at the end of each gesture, so onTouch obtains a fresh one
            // next time. The gesture is taken from the children only for a flagged swipe while a
            // refreshListener is set.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
            }
            mVelocityTracker = null;
            if (horizontalSwipe && null != refreshListener) {
                return true;
            }
            break;
        }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While loading, pulls are ignored, but each movement still feeds the velocity tracker
        // below.
        if (state == stateLoading)
            atTop = false;
        else {
            View firstItem = listView.getChildAt(0);
            if (firstItem != null) {
                if (listView.getFirstVisiblePosition() == 0 && firstItem.getTop() == 0) {
                    // If the list reaches the top partway through a gesture, downY is recorded at
                    // that point. The pull distance then counts from there, not from the first
                    // touch.
                    if (!atTop)
                        downY = event.getRawY();
                    atTop = true;
                } else {
                    // When the list is scrolled away from the top, the header snaps back to
                    // hidden.
                    if (headerParams.topMargin != hiddenMargin) {
                        headerParams.topMargin = hiddenMargin;
                        headerView.setLayoutParams(headerParams);
                    }
                    atTop = false;
                }
            } else {
                atTop = true;
            }
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if (atTop) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getRawY();
                downX = event.getRawX();
                horizontalSwipe = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int dy = (int) (event.getRawY() - downY);
                // 未下拉或移动距离不足，不处理
                if ((dy <= 0 && headerParams.topMargin <= hiddenMargin) || dy < touchSlop) {
                    return false;
                }

                if (state != stateLoading) {

                    // The state is decided from the margin before this move. Past 0 the header is
                    // fully out, so releasing would refresh.
                    if (headerParams.topMargin > 0) {
                        state = stateRelease;
                    } else {
                        state = 0;
                    }
                    // With hiddenMargin -120 and dy 390, the margin becomes 10, so the next move
                    // switches to stateRelease.
                    headerParams.topMargin = hiddenMargin + dy / 3;// 下拉1/3距离
                    headerView.setLayoutParams(headerParams);

                }
                break;
            }
            default: {
                // Any action other than down or move, such as up or cancel, ends the pull.
                // stateRelease starts a refresh with stateDone pending, and the pulling state
                // starts one with stateRelease pending.
                if (state == stateRelease) {
                    startRefresh(stateDone);
                } else if (state == 0) {
                    startRefresh(stateRelease);
                }

                break;
            }
            }
            // The event is consumed and the header redrawn only while pulling or ready to release.
            // Otherwise the method returns false so the list handles the event.
            if (state == 0 || state == stateRelease) {
                updateHeader();
                lastState = state;
                return true;
            }
        }
        return false;
    }

    final void updateHeader() {

        if (lastState != state) {
            if (state == 0) {
                descriptionText.setText(R.string.pull_to_refresh);

                stopLoading();
            } else if (state == stateRelease) {
                descriptionText.setText(R.string.release_to_refresh);

                stopLoading();
            } else if (state == stateLoading) {
                descriptionText.setText(R.string.refreshing);

                if (arrowIcon.getVisibility() == View.VISIBLE) {
                    arrowIcon.clearAnimation();
                    arrowIcon.setVisibility(View.GONE);
                }
                if (loadingIcon.getVisibility() == View.GONE) {
                    loadingIcon.setVisibility(View.VISIBLE);
                }
                loadingIcon.startAnimation(loadingAnimation);
            }
            // Each state change reads the last update time from the default shared preferences,
            // falling back to a fixed text when none is stored.
            updatedAtText = prefs.getString("updated_at" + updatedKeySuffix, "从未更新过");

            updatedAtView.setText("最后更新:" + updatedAtText);

        }

    }

    private void stopLoading() {
        float centerX, centerY, fromDegrees, toDegrees;

        // Swaps the spinner for the arrow, then turns the arrow. It turns 180 to 360 degrees back
        // in the pulling state, 0 to 180 in stateRelease, and not at all otherwise. fillAfter
        // keeps the final angle. Before layout the size is 0, so the pivot falls on the corner.
        loadingIcon.clearAnimation();

        if (arrowIcon.getVisibility() == View.GONE) {
            arrowIcon.setVisibility(View.VISIBLE);
        }
        if (loadingIcon.getVisibility() == View.VISIBLE) {
            loadingIcon.setVisibility(View.GONE);
        }

        centerX = arrowIcon.getWidth() / 2.0f;
        centerY = arrowIcon.getHeight() / 2.0f;

        fromDegrees = 0.0f;
        toDegrees = 0.0f;
        if (state == 0) {
            // 反向旋转
            fromDegrees = 180.0f;
            toDegrees = 360.0f;

        } else if (state == stateRelease) {
            fromDegrees = 0.0f;
            toDegrees = 180.0f;

        }

        RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
        rotateAnim.setDuration(100);
        rotateAnim.setFillAfter(true);
        arrowIcon.startAnimation(rotateAnim);
    }

    // 逐步展开header直到完全显示，然后进入正在刷新状态
    static void expandHeader(RefreshListView view) {
        // Raises the margin 6 px every 20 ms and sends each value below 0 as message 2 with arg1
        // 0. It then sets stateLoading and sends margin 0 with arg1 1. Starting from -120 that is
        // 19 steps, -114 to -6, about 380 ms.
        int topMargin = view.headerParams.topMargin;
        while (true) {
            Message msg = view.handler.obtainMessage();
            msg.what = 2;
            topMargin += 6;
            if (topMargin >= 0) {
                break;
            }
            msg.arg1 = 0;
            msg.arg2 = topMargin;
            view.handler.sendMessage(msg);
            SystemClock.sleep(20);
        }
        view.state = view.stateLoading;
        Message msg = view.handler.obtainMessage();
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = 0;
        view.handler.sendMessage(msg);
    }

    // 将下拉过头的header逐步收回到刷新位置，然后进入正在刷新状态
    static void settleHeader(RefreshListView view) {
        // Lowers an over-pulled margin 12 px every 20 ms, as message 3, while it stays above 0. It
        // then sets stateLoading and sends 0 with arg1 1. Starting from 30 it sends 18 and 6, then
        // 0.
        int topMargin = view.headerParams.topMargin;
        while (true) {
            topMargin -= 12;
            if (topMargin <= 0) {
                break;
            }
            Message msg = view.handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = 0;
            msg.arg2 = topMargin;
            view.handler.sendMessage(msg);
            SystemClock.sleep(20);
        }
        view.state = view.stateLoading;
        Message msg = view.handler.obtainMessage();
        msg.what = 3;
        msg.arg1 = 1;
        msg.arg2 = 0;
        view.handler.sendMessage(msg);
    }

    // 逐步隐藏header，然后进入刷新完成状态
    static void collapseHeader(RefreshListView view) {
        // Lowers the margin 6 px every 20 ms as message 1. Once a step reaches hiddenMargin, it
        // sets stateDone and sends hiddenMargin itself with arg1 1, so the header ends exactly
        // hidden. Starting from 0 with hiddenMargin -120, it sends -6 to -114, then -120.
        int topMargin = view.headerParams.topMargin;
        while (true) {
            topMargin -= 6;
            if (topMargin <= view.hiddenMargin) {
                int hiddenMargin = view.hiddenMargin;
                view.state = view.stateDone;
                Message msg = view.handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 1;
                msg.arg2 = hiddenMargin;
                view.handler.sendMessage(msg);
                return;
            }
            Message msg = view.handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = 0;
            msg.arg2 = topMargin;
            view.handler.sendMessage(msg);
            SystemClock.sleep(20);
        }
    }

    private Thread refreshThread;

    private void startRefresh(int orderResId) {
        // A refresh requested while the previous thread is still alive is dropped, so only one
        // header animation runs at a time.
        if (refreshThread != null && refreshThread.isAlive()) {
            return;
        }
        pendingState = orderResId;
        refreshThread = new Thread(new RefreshTask(this));
        refreshThread.start();
    }

    @Override
    public void onClick(View v) {
        // A footer tap starts the load-more display only when a listener is set and no load is
        // marked as in progress.
        if (v == footerView && loadMoreListener != null && !loadingMore) {
            footerText.setText("正在加载更多");
            footerProgress.setVisibility(View.VISIBLE);
        }
    }

}
