/*
 * Shows a bitmap behind a dimmed mask with a clear centred square, whose side is the smaller
 * screen dimension. The user can drag and pinch the image, but the image is kept covering the
 * square, and the square's pixels can be exported. setBitmap must run first, because it creates
 * the matrices and points that onTouchEvent and centerAndScale use. It then posts a ClipFitTask,
 * so the initial fit runs later from the message queue. onLayout fixes the square's centre and
 * corner, onDraw paints the mask around it, and getClippedBitmap sets exporting so the mask is
 * left out of the captured drawing cache.
 */
package com.norsato.ui.app.imageselector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * 用于实现正方形剪切的自定义imageview
 */
public class ClipImageView extends AppCompatImageView {
	/**
	 * NONE is idle, DRAG is a one-finger pan and ZOOM is a pinch. STOP follows a finger lifting,
	 * so the next move resets the drag point instead of jumping.
	 */
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	private final int STOP = 3;
	private int touchMode = NONE;

	private Matrix mMatrix;
	private Paint maskPaint = new Paint();
	private PointF lastPoint, midPoint;
	private float oldDistance;
	private Xfermode xferMode;
	private int clipWidth;
	private int clipHeight;

	private float centerX, centerY;
	private float clipLeft, clipTop;

	private Rect bounds;
	private RectF viewRect;

	private boolean exporting;

	private int mBitmapWidth, mBitmapHeight;

	private Matrix mTempMatrix;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		//获取屏幕宽高，剪切框边长取较小者
		WindowManager wm1 = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm1.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics2 = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics2);
		int height = outMetrics2.heightPixels;
		// Example: a 1080x1920 portrait display and a 1920x1080 landscape display both give a
		// 1080-pixel square.
		if (width > height) {
			clipWidth = height;
			clipHeight = height;
		} else {
			clipWidth = width;
			clipHeight = width;
		}
	}

	/**
	 * Distance between the first two pointers. ZOOM is entered only on a second pointer going
	 * down, so this is called only while at least two pointers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * A null bitmap is ignored, which leaves mMatrix null so onTouchEvent falls back to the
	 * default handling. Each call starts from a fresh identity matrix before the posted fit.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		mBitmapHeight = bitmap.getHeight();
		mBitmapWidth = bitmap.getWidth();
		setImageBitmap(bitmap);
		lastPoint = new PointF();
		midPoint = new PointF();
		mMatrix = new Matrix();
		mTempMatrix = new Matrix();
		maskPaint.setColor(Color.parseColor("#ac000000"));
		maskPaint.setAntiAlias(true);
		xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

		setScaleType(ScaleType.MATRIX);

		// Posted rather than called directly, so centerAndScale runs from the message queue
		// instead of inside this call.
		post(new ClipFitTask(this));
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While exporting, only the image is drawn, so the mask is not captured in the drawing
		// cache.
		if (exporting) {
			return;
		}

		if (viewRect == null || viewRect.isEmpty()) {
			bounds = new Rect(0, 0, getWidth(), getHeight());
			viewRect = new RectF(bounds);
		}

		// The offscreen layer lets the DST_OUT square erase only the mask drawn just before it,
		// leaving a clear window over the image. Without the layer the square would erase the
		// image beneath as well.
		int saveCount = canvas.saveLayer(viewRect, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawRect(bounds, maskPaint);
		maskPaint.setXfermode(xferMode);

		//向canvas里面画一个正方形
		canvas.drawRect(centerX - clipWidth / 2, centerY - clipHeight / 2, centerX + clipWidth / 2, centerY + clipHeight / 2, maskPaint);

		canvas.restoreToCount(saveCount);
		// Cleared so the next frame's full-view mask is drawn without erasing.
		maskPaint.setXfermode(null);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Integer division, so an odd width of 1081 gives a centre of 540.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		clipLeft = centerX - clipWidth / 2;
		clipTop = centerY - clipHeight / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMatrix == null) {
			return super.onTouchEvent(event);
		}
		final float[] v = new float[9];
		mMatrix.getValues(v);
		//image左边
		float left = v[2];
		//image上边
		float top = v[5];
		//image右边
		float right = left + mBitmapWidth * v[0];
		//image下边
		float bottom = top + mBitmapHeight * v[4];

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN://单指按下
				touchMode = DRAG;
				lastPoint.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN://多指操作模式
				if (spacing(event) > 10f) {
					touchMode = ZOOM;
					midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					oldDistance = spacing(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP://多指抬起
				touchMode = STOP;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == STOP) {
					//多指抬起后重新进入单指拖动
					touchMode = DRAG;
					lastPoint.set(event.getX(), event.getY());
				} else if (touchMode == DRAG) {
					//单指拖动
					//两个浮点数分别为x轴、y轴中的移动距离
					float floatX = 0f;
					float floatY = 0f;
					float xDiff = event.getX() - lastPoint.x;
					float yDiff = event.getY() - lastPoint.y;
					// Each axis's move is dropped entirely if it would pull an image edge inside
					// the square. Example: with clipLeft 0, left -50 and xDiff 60, the new left
					// would be 10, which is greater than 0, so floatX becomes 0.
					floatX = left + xDiff > clipLeft ? 0f : xDiff;
					floatX = right + floatX < clipLeft + clipWidth ? 0 : floatX;
					floatY = top + yDiff > clipTop ? 0f : yDiff;
					floatY = bottom + floatY < clipTop + clipHeight ? 0f : floatY;
					mMatrix.postTranslate(floatX, floatY);
					lastPoint.set(event.getX(), event.getY());
				} else {
					float newDistance = spacing(event);
					if (newDistance > 10f) {
						// The scale is relative to the previous step. Fingers moving from 200 to
						// 220 pixels apart give 1.1, and oldDistance then becomes 220.
						float tScale = newDistance / oldDistance;
						midPoint.x = left >= clipLeft ? 0 : midPoint.x;
						midPoint.x = right <= clipLeft + clipWidth ? right : midPoint.x;
						midPoint.y = top >= clipTop ? 0 : midPoint.y;
						midPoint.y = bottom <= clipTop + clipHeight ? bottom : midPoint.y;
						// The scale is first tried on a copy of the matrix. If any side of the
						// square would be uncovered, the event is consumed without applying it, so
						// pinching in stops at the square's size.
						mTempMatrix.set(mMatrix);
						mTempMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
						final float[] values = new float[9];
						mTempMatrix.getValues(values);
						float left1 = values[2];
						float top1 = values[5];
						float right1 = left1 + mBitmapWidth * values[0];
						float bottom1 = top1 + mBitmapHeight * values[4];
						//缩放后图片不能小于剪切框
						if (left1 > clipLeft || right1 < clipLeft + clipWidth) {
							return true;
						}
						if (top1 > clipTop || bottom1 < clipTop + clipHeight) {
							return true;
						}
						mMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
						oldDistance = spacing(event);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touchMode = NONE;
				break;
			default:
				break;
		}
		// The matrix is reapplied after every handled event, even when nothing moved.
		setImageMatrix(mMatrix);
		return true;
	}

	/**
	 * Landscape or square bitmaps are scaled to the view width. Portrait bitmaps fit the view
	 * height when taller than it, and the width otherwise. The scale is then raised if needed so
	 * the image still covers the square. Example: a 2000x1000 bitmap in a 1080-wide view gives
	 * 0.54, and 0.54 x 1000 = 540, which is less than 1080, so the scale becomes 1.08.
	 */
	protected void centerAndScale() {
		final int drawableHeight = mBitmapHeight;
		final int drawableWidth = mBitmapWidth;
		final int width = getWidth();
		final int height = getHeight();
		float fitHScale;
		float fitVScale;
		final float scale;

		//图片居中所需的平移量
		final float dx;
		final float dy;

		if (drawableWidth >= drawableHeight) {
			fitVScale = (float) width / (float) drawableWidth;
			if (fitVScale * drawableHeight < clipHeight) {
				fitVScale = (float) clipHeight / (float) drawableHeight;
			}
			scale = fitVScale;
		} else {
			if (drawableHeight <= height) {
				fitHScale = (float) width / (float) drawableWidth;
			} else {
				fitHScale = (float) height / (float) drawableHeight;
			}
			if (fitHScale * drawableWidth < clipWidth) {
				fitHScale = (float) clipWidth / (float) drawableWidth;
			}
			scale = fitHScale;
		}

		// These offsets centre the scaled image and are negative when it is larger than the view.
		// Example: 2160 pixels wide in a 1080-wide view gives dx -540.
		dx = (width - scale * drawableWidth) / 2;
		dy = (height - scale * drawableHeight) / 2;
		// postScale and postTranslate compose onto the existing matrix, so this relies on mMatrix
		// still being the identity matrix set by setBitmap.
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/**
	 * Captures the view's drawing cache with the mask suppressed. It then draws the cache into a
	 * clipWidth x clipHeight bitmap, shifted so the view's centre lands on the new bitmap's
	 * centre, which crops out the centred square.
	 */
	public Bitmap getClippedBitmap() {
		exporting = true;

		// 创建画笔
		Paint paint = new Paint();
		setDrawingCacheEnabled(true);
		Bitmap bitmap = getDrawingCache();

		Bitmap _img = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(_img);

		canvas.drawBitmap(bitmap, null, new RectF(-bitmap.getWidth() / 2 + clipWidth / 2, -getHeight() / 2 + clipHeight / 2, bitmap.getWidth() / 2 + clipWidth / 2, getHeight() / 2 + clipHeight / 2), paint);

		setDrawingCacheEnabled(false);
		bitmap.recycle();

		exporting = false;
		return _img;
	}
}
