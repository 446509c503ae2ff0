/*
 * On each draw, paints a translucent mask around the camera manager's framing rectangle, green
 * corner brackets on that rectangle and a 2-pixel bar that moves 5 pixels further down the frame
 * per draw and wraps at its bottom. It draws nothing while no camera manager exists, and
 * drawViewfinder only asks for another draw.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * Laid over the camera preview: darkens the screen outside the framing square, marks its corners
 * and draws the scan line inside it.
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xff55c677;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // Without a camera manager there is no frame to mark, so the view stays blank.
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Four bands cover the area outside the frame: one above it, one left of it, one right of
        // it and one below it. The two side bands span only the frame's height.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Each bracket arm is a tenth of the frame width long and 6 pixels thick, so a 500-pixel
        // frame gets arms of 50 by 6 pixels.
        int corner = frame.width() / 10;
        int thick = 6;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // The offset wraps at the frame height: with a height of 300 it goes 290, 295, then 0.
        // Math.max keeps an empty frame from causing a modulo by zero.
        laserOffset = (laserOffset + 5) % Math.max(1, frame.height());
        canvas.drawRect(frame.left + thick, frame.top + laserOffset, frame.right - thick,
                frame.top + laserOffset + 2, paint);
    }

    /** Draws the viewfinder again, for a new scan. */
    public void drawViewfinder() {
        invalidate();
    }
}
