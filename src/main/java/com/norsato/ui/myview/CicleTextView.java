/*
 * Paints a filled circle behind ordinary TextView content. onMeasure makes the view square using
 * the larger measured side. draw paints the circle with the shared paint and then lets TextView
 * draw its text on top. setBackgroundColor only changes that paint's color, not the view
 * background.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形的文本视图
 */
public class CicleTextView extends TextView {

    private Paint paint = new Paint();
	PaintFlagsDrawFilter drawFilter=new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public CicleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2690dc"));
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
    }

    public CicleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.parseColor("#2690dc"));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //取得该控件的宽和高中的较大值, 作为最后的首选尺寸
        int max = Math.max(this.getMeasuredWidth(),this.getMeasuredHeight());
        // Example: a measured size of 80x40 becomes 80x80, so the circle of radius 40 drawn at the
        // center fills the square exactly.
        this.setMeasuredDimension(max,max);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the view keeps its real background, and the new color only
        // appears on the next draw.
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
    	// This filter turns on anti-aliasing and bitmap filtering for the whole canvas.
    	canvas.setDrawFilter(drawFilter);
        //在当前画布上绘制一个圆(圆的直径为该控件宽高中较大的一个)
        canvas.drawCircle(this.getWidth()/2,this.getHeight()/2,Math.max(getWidth(),getHeight())/2,paint);

        //在当前画布上绘制父类TextView的内容, 盖在圆上
        super.draw(canvas);
    }
}
