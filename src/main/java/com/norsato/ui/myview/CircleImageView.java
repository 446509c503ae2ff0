/*
 * Draws its image as a circle. The current drawable is turned into a Bitmap and wrapped in a
 * clamped BitmapShader, whose matrix centre-crops it into an inner rectangle. It is painted as a
 * circle, optionally over a fill colour and under a stroked border. Each image setter, size change
 * and border-width change goes through setup, which rebuilds the paints, the radii and the shader
 * matrix. Setup is deferred until the constructor finishes and skipped while both width and height
 * are zero. Border width, colour, overlay and fill colour come from styled attributes.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.store.ResourceIds;

/**
 * 圆形imageview
 */
public class CircleImageView extends ImageView {

	/**
	 * getScaleType always reports this value. setScaleType passes through to ImageView, but onDraw
	 * paints through the shader instead of calling ImageView's drawing.
	 */
	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.FIT_CENTER;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private final RectF drawableRect = new RectF();
	private final RectF borderRect = new RectF();
	private final Matrix mShaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final Paint fillPaint = new Paint();


	private int borderColor = Color.BLACK;
	private int borderWidth = 0;
	private int fillColor = Color.TRANSPARENT;
	private float circleRadius;

	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;
	private int mBitmapHeight;
	private int mBitmapWidth;

	private float borderRadius;

	private ColorFilter colorFilter;

	/**
	 * pendingSetup records a setup request made before ready is true. The ImageView constructor
	 * may call the overridden image setters while this subclass is still being constructed.
	 */
	private boolean pendingSetup;
	private boolean ready;
	private boolean borderOverlay;

	public CircleImageView(Context context) {
		super(context);

		super.setScaleType(DEFAULT_SCALE_TYPE);

		ready = true;

		if (pendingSetup) {
			setup();
			pendingSetup = false;
		}
	}


	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.ATTR_IDS_A,
				defStyle, 0);

		// The indices are positions in ResourceIds.ATTR_IDS_A and must follow that
		// array's order.
		borderWidth = a.getDimensionPixelSize(2, 0);
		borderColor = a.getColor(0, Color.BLACK);
		borderOverlay = a.getBoolean(1, false);
		fillColor = a.getColor(3, Color.TRANSPARENT);

		a.recycle();

		super.setScaleType(DEFAULT_SCALE_TYPE);

		ready = true;

		if (pendingSetup) {
			setup();
			pendingSetup = false;
		}
	}

	/**
	 * Returns the drawable's own Bitmap when it is a BitmapDrawable. Otherwise it renders the
	 * drawable into a new ARGB_8888 bitmap. A ColorDrawable gets a 2x2 bitmap because it has no
	 * positive intrinsic size. A failed creation, such as a zero or negative intrinsic size, is
	 * logged and yields null, and then onDraw draws nothing.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setup() {
		if (!ready) {
			pendingSetup = true;
			return;
		}

		// Skipped only when both dimensions are zero. onSizeChanged calls setup again once layout
		// assigns a size.
		if (getWidth() == 0 && getHeight() == 0) {
			return;
		}

		// With no bitmap, onDraw returns early, so this invalidate clears the previously drawn
		// circle.
		if (mBitmap == null) {
			invalidate();
			return;
		}

		mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		imagePaint.setAntiAlias(true);
		imagePaint.setShader(mBitmapShader);

		// border paint
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		//fill paint
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);

		mBitmapHeight = mBitmap.getHeight();
		mBitmapWidth = mBitmap.getWidth();

		borderRect.set(0, 0, getWidth(), getHeight());
		// The border circle is inset by half the stroke width, so a stroke centred on the path
		// stays inside the view. Example: a 100x100 view with border 4 gives a radius of 48.
		borderRadius = Math.min((borderRect.height() - borderWidth) / 2, (borderRect.width() - borderWidth) / 2);

		drawableRect.set(borderRect);

		// Unless overlay is set, the image area is inset by the full border width. Example: a
		// 100x100 view with border 4 places the image in 92x92 with radius 46.
		if (!borderOverlay) {
			drawableRect.inset(borderWidth, borderWidth);
		}

		circleRadius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);
		mShaderMatrix.set(null);

		float scale;
		float dx = 0;
		float dy = 0;


		// Centre-crop that compares aspect ratios by cross-multiplying. A relatively wider bitmap
		// is scaled to the rectangle's height and centred horizontally; otherwise it is scaled to
		// the width. Example: 200x100 into 92x92 gives scale 0.92 and width 184, so dx is -46.
		if (mBitmapWidth * drawableRect.height() > drawableRect.width() * mBitmapHeight) {
			scale = drawableRect.height() / mBitmapHeight;
			dx = (drawableRect.width() - mBitmapWidth * scale) * 0.5f;
		} else {
			scale = drawableRect.width() / mBitmapWidth;
			dy = (drawableRect.height() - mBitmapHeight * scale) * 0.5f;
		}



		mShaderMatrix.setScale(scale, scale);
		// Offsets are rounded to whole pixels and shifted by the rectangle's top-left corner,
		// which is the border inset when overlay is off.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + drawableRect.left,
				(int) (dy + 0.5f) + drawableRect.top);
		mBitmapShader.setLocalMatrix(mShaderMatrix);

		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		setup();
	}

	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}

		// The fill is drawn first so it shows through transparent pixels of the image.
		if (fillColor != Color.TRANSPARENT) {
			canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, circleRadius, fillPaint);
		}

		canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, circleRadius, imagePaint);

		if (borderWidth != 0) {
			canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, borderRadius, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		// Only true is rejected; false is accepted but not passed on to ImageView.
		if (adjustViewBounds) {
			throw new IllegalArgumentException("adjustViewBounds not supported.");
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Compared by reference. The filter goes on the image paint only, so the fill and border
		// keep their own colours.
		if (cf == colorFilter) {
			return;
		}

		colorFilter = cf;
		imagePaint.setColorFilter(colorFilter);
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mBitmap = drawableToBitmap(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mBitmap = drawableToBitmap(getDrawable());
		setup();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// A null URI clears the bitmap instead of converting the drawable.
		mBitmap = uri != null ? drawableToBitmap(getDrawable()) : null;
		setup();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
	}

	/**
	 * Only the paint colour changes and no geometry does, so a redraw is enough and setup is not
	 * needed.
	 */
	public void setBorderColor(int color) {
		if (color == borderColor) {
			return;
		}

		borderColor = color;
		borderPaint.setColor(borderColor);
		invalidate();
	}
}
