/*
 * Keeps a requested scroll position until the next layout pass, then brings it into view. If the
 * target is off screen, the row is placed about a third of the way down. In smooth mode the list
 * first jumps near the target, so the animation covers only a short distance.
 */
package com.norsato.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoScrollListView extends ListView {
    private int pendingPosition = -1;
    private boolean smooth;

    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet set) {
        super(context, set);
    }

    public AutoScrollListView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Only stores the request. The scroll itself runs in layoutChildren, once the list has laid
     * out its current rows.
     */
    public void scrollToPosition(int position, boolean smooth) {
        pendingPosition = position;
        this.smooth = smooth;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (-1 != pendingPosition) {
            int oldPosition = pendingPosition;
            // Cleared before scrolling, because the calls below trigger layout again and would
            // otherwise repeat the scroll.
            pendingPosition = -1;
            // The +1 treats the first visible row as out of view, so a target on that possibly
            // partial row is still scrolled to.
            int firstVisiblePosition = getFirstVisiblePosition() + 1;
            int lastVisiblePosition = getLastVisiblePosition();
            if (oldPosition < firstVisiblePosition || oldPosition > lastVisiblePosition) {
                // One third of the list height, e.g. 900 px gives 297 px from the top.
                int offset = (int) (getHeight() * 0.33f);
                if (!smooth) {
                    setSelectionFromTop(oldPosition, offset);
                    // Lays out again at once so the new selection is visible in this pass.
                    super.layoutChildren();
                    return;
                }
                // Jump near the target first so the smooth scroll only covers a short distance
                int page = 2 * (lastVisiblePosition - firstVisiblePosition);
                if (oldPosition < firstVisiblePosition) {
                    int jumpPosition = oldPosition + page;
                    if (jumpPosition >= getCount()) {
                        jumpPosition = getCount() - 1;
                    }
                    // The jump is only made when it still lies on the far side of the view. If the
                    // target is less than a page away, only the smooth scroll runs.
                    if (jumpPosition < firstVisiblePosition) {
                        setSelection(jumpPosition);
                        super.layoutChildren();
                    }
                } else if (oldPosition > lastVisiblePosition) {
                    int jumpPosition = oldPosition - page;
                    if (jumpPosition < 0) {
                        jumpPosition = 0;
                    }
                    if (jumpPosition > lastVisiblePosition) {
                        setSelection(jumpPosition);
                        super.layoutChildren();
                    }
                }
                smoothScrollToPositionFromTop(oldPosition, offset);
            }
        }
    }
}
