/*
 * Vertical index strip that draws LETTERS in equal-height cells and maps a touch's y position to
 * one of them. dispatchTouchEvent consumes every touch: while the finger is down it sets a pressed
 * background, reports each newly entered label to the listener and shows the label in the hint
 * text, or a pressed icon in the hint image for the labels 附近, 热门 and 历史; on ACTION_UP it clears
 * the highlight and hides both hints. onDraw paints the labels, using bitmaps for those same three
 * labels.
 */
package com.norsato.ui.myview.sortlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsato.R;

public class SideBar extends View {
	// 触摸事件
	private OnTouchingLetterChangedListener mListener;
	// 26个字母+#
	public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z","#"};

	/**
	 * -1 means no label is highlighted.
	 */
	private int mCurrentIndex = -1;
	private ImageButton mHintImage;
	private TextView mHintText;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}
	
	public void setHintImage(ImageButton image) {
		mHintImage = image;
	}

	public void setHintText(TextView textView) {
		mHintText = textView;
	}

	private Paint paint = new Paint();
	/**
	 * Set only in onDraw, so the icon lookups in dispatchTouchEvent depend on at least one draw
	 * having run.
	 */
	protected Resources mResources;

	@Override
	@SuppressLint("NewApi")
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = mCurrentIndex;
		final OnTouchingLetterChangedListener listener = mListener;
		// Scales y into a label index, e.g. height 540 with 27 labels and y 100 gives 5, which is
		// F; a y past the bottom gives an index that the bounds check drops.
		final int c = (int) (y / getHeight() * LETTERS.length);
		switch (action) {
		// Only ACTION_UP resets; ACTION_CANCEL and every other action take the default branch.
		case MotionEvent.ACTION_UP:
			setBackground(new ColorDrawable(0x00000000));
			mCurrentIndex = -1;
			invalidate();
			if (mHintText != null) {
				mHintText.setVisibility(View.GONE);
			}
			if (mHintImage != null) {
				mHintImage.setVisibility(View.GONE);
			}
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// The listener fires only when the index differs from the highlighted one, so resting
			// on a label reports it once.
			if (oldIndex != c) {
				if (c >= 0 && c < LETTERS.length) {
					String tmpStr = LETTERS[c];
					if (listener != null) {
						listener.onTouchingLetter(tmpStr);
					}
					boolean isDo = false;
					// mCurrentIndex is updated only inside this block, so without both hint views
					// it stays -1 and every move event notifies the listener again.
					if (mHintImage != null && mHintText != null) {
						if("附近".equals(tmpStr)){
							
							BitmapDrawable iconNear = (BitmapDrawable) mResources
									.getDrawable(R.drawable.icon_near_press);
							if (iconNear != null) {
								mHintImage.setImageDrawable(iconNear);
								isDo = true;
								}
						}
						else if("热门".equals(tmpStr)){
							BitmapDrawable iconHit = (BitmapDrawable) mResources
									.getDrawable(R.drawable.icon_hit_press);
							if (iconHit != null) {
								mHintImage.setImageDrawable(iconHit);
								isDo = true;
							}
						}
						else if("历史".equals(tmpStr)){
							BitmapDrawable iconHis = (BitmapDrawable) mResources
									.getDrawable(R.drawable.icon_his_press);
							if (iconHis != null) {
								mHintImage.setImageDrawable(iconHis);
								isDo = true;
							}
						}
						if (!isDo) {
							mHintText.setText(tmpStr);
							mHintText.setVisibility(View.VISIBLE);
							mHintImage.setVisibility(View.GONE);
						} else {
							mHintText.setVisibility(View.GONE);
							mHintImage.setVisibility(View.VISIBLE);
						}
						mCurrentIndex = c;
						invalidate();
					}
				}
			}
			break;
		}
		return true;
	}
	public void setLetters(String[] strs){
		LETTERS = strs;
	}
	/**
	 * 重写这个方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mResources = getContext().getResources();
		if (mResources == null) {
			return;
		}
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		// Integer division, e.g. 550 / 27 = 20, which leaves 10 px empty at the bottom.
		int singleHeight = height / LETTERS.length;// 获取每一个字母的高度

		
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(25);
			// 选中的状态
			if (i == mCurrentIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// Text baseline at the bottom of the cell, e.g. cell 2 with a height of 20 draws at
			// 60.
			float yPos = singleHeight * i + singleHeight;
			if ("附近".equals(LETTERS[i])) {
				
				BitmapDrawable iconNear = (BitmapDrawable) mResources
						.getDrawable(R.drawable.icon_near);
				boolean isShow = false;
				if (iconNear != null) {
					// The icon is centred horizontally and its top is placed one bitmap height
					// below the cell top.
					xPos = width / 2 - iconNear.getBitmap().getWidth() / 2;
					yPos = singleHeight * i + iconNear.getBitmap().getHeight();
					canvas.drawBitmap(iconNear.getBitmap(), xPos, yPos, paint);
					isShow = true;
				}
				if (!isShow) {
					canvas.drawText(LETTERS[i], xPos, yPos, paint);
				}
				// Each label ends with paint.reset(), which clears the fake bold set for the
				// highlighted label.
				paint.reset();
			}
			else if ("热门".equals(LETTERS[i])) {
				
				BitmapDrawable iconHit = (BitmapDrawable) mResources
						.getDrawable(R.drawable.icon_hit);
				if (iconHit != null) {
					xPos = width / 2 - iconHit.getBitmap().getWidth() / 2;
					yPos = singleHeight * i
							+ iconHit.getBitmap().getHeight();
					canvas.drawBitmap(iconHit.getBitmap(), xPos, yPos,
							paint);
				}
				else {
					canvas.drawText(LETTERS[i], xPos, yPos, paint);
				}
				paint.reset();
			}
			else if ("历史".equals(LETTERS[i])) {
				
				BitmapDrawable iconHis = (BitmapDrawable) mResources
						.getDrawable(R.drawable.icon_his);
				if (iconHis != null) {
					xPos = width / 2 - iconHis.getBitmap().getWidth() / 2;
					yPos = singleHeight * i
							+ iconHis.getBitmap().getHeight();
					canvas.drawBitmap(iconHis.getBitmap(), xPos, yPos,
							paint);
				}
				else {
					canvas.drawText(LETTERS[i], xPos, yPos, paint);
				}
				paint.reset();
			}
			else {
				canvas.drawText(LETTERS[i], xPos, yPos, paint);
				paint.reset();
			}
		}
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.mListener = listener;
	}
	
	
}
