/*
 * Draws a TextView as usual and, when the package-visible label is set, overlays a filled triangle
 * in the bottom-right corner with the label text drawn over it. The label starts empty, so by
 * default only the normal text is drawn.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

import app.cache.core.CodecUtil;

public class CornerLabelView extends TextView {

    String label = "";

    public CornerLabelView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When CodecUtil.isNullOrEmpty accepts the label, the corner overlay is skipped entirely.
        if(CodecUtil.isNullOrEmpty(label)){
            return;
        }
        Paint paint = new Paint();
        Path path = new Path();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FBF5D5"));
        // The path runs from 65 px above the bottom-right corner, down to that corner, then 65 px
        // left along the bottom edge, and closes into a right triangle.
        path.moveTo(canvas.getWidth(), canvas.getHeight() - 65);
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        path.lineTo(canvas.getWidth() - 65, canvas.getHeight());
        path.close();
        canvas.drawPath(path, paint);
        paint.setTextSize(15f);
        paint.setColor(Color.parseColor("#A4A4A2"));
        // The text baseline starts 30 px in from the right edge and sits 20 px above the bottom,
        // at a text size of 15 px.
        canvas.drawText(label, canvas.getWidth() - 30, canvas.getHeight() -20, paint);
    }
}
