/*
 * EditText that shows a clear icon as its right compound drawable while it is focused and
 * non-empty, and clears its text when that icon is tapped. Focus changes and text changes both
 * decide whether the icon shows, through the shared focused and clearEnabled flags. A tap on the
 * icon is handed to ClearTextHandler, which empties the field and notifies the OnClearListener.
 * Shaking runs a TranslateAnimation whose listener raises the keyboard and shows an optional
 * toast.
 */
package com.norsato.ui.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norsato.R;
import com.norsato.zuoche.ZuocheApplication;

public class ClearEditText extends EditText implements
		View.OnFocusChangeListener, TextWatcher {
	/**
	 * Cast from the construction context; ClearTextAnimationListener uses it to show toasts.
	 */
	Activity activity;
	private boolean clearEnabled = true;
    private Drawable clearDrawable;
    private FocusChangeCallback focusListener;
    /**
     * Package-visible so ClearTextHandler can notify it after clearing; when null, no one is told.
     */
    OnClearListener clearListener;
    /**
     * The last focus state reported to onFocusChange; onTextChanged reads it.
     */
    private boolean focused;
    private InputMethodManager inputMethodManager;
    /**
     * Receives the delayed clear request posted by onTouchEvent; any message it gets empties the
     * field.
     */
    private Handler clearHandler = new ClearTextHandler(this);

    public ClearEditText(Context context) {
        this(context, null, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context,
    		AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A context that is not an Activity, such as an application context, makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Index 2 is the right drawable; an icon set in the layout takes precedence over the
        // default selector.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
        	clearDrawable = getResources().getDrawable(R.drawable.style_bg_delete_selector);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before
        // the icon is shown.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setClearEnabled(true);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setFocusListener(FocusChangeCallback listener) {
        focusListener = listener;
    }

    public void showClearIcon() {
    	// Keeps the left, top and bottom drawables and puts the clear icon on the right.
    	if (clearEnabled && clearDrawable != null) {
    		setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], clearDrawable, getCompoundDrawables()[3]);
    	}
    }
    
    /**
     * Makes the field focusable first so that requestFocus can take effect, then asks the input
     * method to show the soft keyboard for it.
     */
    public void showKeyboard(){
    	setFocusable(true);
    	setFocusableInTouchMode(true);
    	requestFocus();
    	inputMethodManager.showSoftInput(this, 0);
    }
    
    /**
     * Only replaces the stored icon; the new one appears at the next showClearIcon call.
     */
    public void loadClearDrawable() {
    	clearDrawable = getResources().getDrawable(R.drawable.bg_search_clear_press);
	    clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
	            clearDrawable.getIntrinsicHeight());
	}

    /**
     * Both shake variants also raise the keyboard; an empty message means no toast.
     */
    public void shake() {
        startShake(true, "");
    }
    
    public void shakeWithMessage(String message) {
        startShake(true, message);
    }
    
    public void setClearEnabled(boolean enabled) {
    	clearEnabled = enabled;
    }
    
    public void startShake(boolean keyboard, String message) {
    	// Moves up to 10 px along x; CycleInterpolator(3) swings it back and forth three times
    	// over the 500 ms.
    	Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(3));
        animation.setDuration(500);
        animation.setAnimationListener(new ClearTextAnimationListener(this, keyboard, message));
        startAnimation(animation);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Losing focus hides the clear icon. The stored flag stops onTextChanged from showing the icon
     * while the field is unfocused.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
        	if (clearEnabled) {
        		if (getText().length() > 0) {
                	showClearIcon();
        		}
        	}
        } else {
        	setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        }
        
        if (focusListener != null) {
        	focusListener.onFocusChange(this, hasFocus);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// The icon is only ever added here; it is removed only when focus is lost in
    	// onFocusChange.
    	if (focused) {
    		if (s.length() > 0 && clearEnabled) {
            	showClearIcon();
    		}
    	}
    }

    public boolean onTouchEvent(MotionEvent event) {
    	// Reads the drawable currently shown, so the clear zone is live only while the icon is
    	// displayed.
    	Drawable clearIcon = getCompoundDrawables()[2];
        // A touch between the text area and the right padding hits the clear icon
        boolean point = (clearIcon != null) && (event.getX() > (getWidth() - getTotalPaddingRight()))
    				&& (event.getX() < (getWidth() - getPaddingRight()));
        
        if (point) {
        	// The clear runs 100 ms later on the handler. Each event in the zone, both down and
        	// up, posts another clear. Returning true consumes the touch, so EditText's own
        	// handling is skipped.
        	clearHandler.sendEmptyMessageDelayed(1, 100);
        	return true;
        } else {
        	try {
        		// Exceptions from the superclass handler are logged, and the event is reported as
        		// unhandled because point is false on this path.
        		return super.onTouchEvent(event);
            } catch (Exception e) {
            	ZuocheApplication.LOG.error("===> ClearEditText error，" + e.getMessage());
                return point;
            }
        }
    }

}
