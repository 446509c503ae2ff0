/*
 * An EditText that clears its text when a touch lands on its right compound drawable, and consumes
 * that touch; other touches get normal EditText handling. It registers itself as its own focus and
 * text listener and keeps the focus state in a field.
 */
package com.norsato.ui.app;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 编辑框，点击右侧的删除图标时清空输入内容.
 */
public class ChatEditText extends EditText implements TextWatcher,View.OnFocusChangeListener {

    public interface FocusListener{
    }
    
    private InputMethodManager inputMethodManager;
    private boolean focused;
    private Activity activity;
    private FocusListener focusListener;
    
    public ChatEditText(Context context, AttributeSet attrs) {
        // Passing android.R.attr.editTextStyle as the default style keeps standard EditText
        // styling when the view is inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }
    
    public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
        setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean actionSet=false;
        if (getCompoundDrawables()[2] != null) {// 右侧有图像，即删除key
            // The hit zone lies between the total right padding and the plain padding, which
            // covers the drawable and its gap. With width 300, total right padding 60 and padding
            // 10, any x between 240 and 290 hits. Every action in that band clears the text: down,
            // move and up.
            actionSet=event.getX() > getWidth() - getTotalPaddingRight()
                    && (event.getX() < getWidth() - getPaddingRight());
            if (actionSet) {// 点击了删除图标
                this.setText("");
            }
        }
        return actionSet?true:super.onTouchEvent(event);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused=hasFocus;
        if(null!=this.focusListener){
            hasFocus();
        }        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }
    
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
    }
    
}
