/*
 * Zooms an ImageView with a two-finger pinch. Each touch goes to a ScaleGestureDetector, which
 * calls onScale with the gesture's factor. The running scale is kept in a field, clamped to
 * between 1 and 4, and applied as the view's X and Y scale.
 */
package com.norsato.scaleView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that two fingers can zoom, between its own size and four times that.
 */
public class GestureImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the event is consumed, so the ImageView's own touch
        // handling does not see the fingers.
        if (scaleDetector.isInProgress()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply across events: at scale 3, a factor of 1.5 gives 4.5, which is clamped
        // to 4.
        scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
        setScaleX(scale);
        setScaleY(scale);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector keep sending onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
