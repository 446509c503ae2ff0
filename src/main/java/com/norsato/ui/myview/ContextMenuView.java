/*
 * Horizontal strip of text items separated by thin white dividers, shown in a ContextMenuPopup.
 * addItems appends labels and rebuilds every child view, tagging each label with its index. When a
 * listener is set, a click reports that index to the ItemActionListener and then dismisses the
 * popup, so setPopupWindow must be called before items can be clicked. The view can also copy text
 * to the clipboard, with an optional toast.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.core.CodecUtil;

public class ContextMenuView extends LinearLayout implements View.OnClickListener {
	private ClipboardManager clipboardManager;
	private ItemActionListener itemClickListener;
	private List<String> items = new ArrayList<String>();
	private int firstItemMinWidth;
	private int itemMinWidth;
	private int itemPadding;
	private int dividerHeight;
	private int itemHeight;

	private DisplayMetrics displayMetrics;

	private ContextMenuPopup popupWindow;

	public ContextMenuView(Context context) {
		super(context);
		init();
	}

	public ContextMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Item and divider sizes are converted from dp once here, using the display metrics.
	 */
	private void init() {
		displayMetrics = getResources().getDisplayMetrics();
		clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.bg_contxt_menu);
		firstItemMinWidth = AppUtils.dipToPx(displayMetrics, 69);
		itemMinWidth = AppUtils.dipToPx(displayMetrics, 70);
		itemPadding = AppUtils.dipToPx(displayMetrics, 5);
		dividerHeight = AppUtils.dipToPx(displayMetrics, 15);
		itemHeight = AppUtils.dipToPx(displayMetrics, 40);
	}

	public void copyText(final String text) {
		copyTextAndNotify(text, true);
	}

	public void setPopupWindow(ContextMenuPopup popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * The text passes through CodecUtil.toString before it is put on the clipboard. The toast
	 * appears only when notify is true.
	 */
	public void copyTextAndNotify(final String text, final boolean notify) {
		clipboardManager.setText(CodecUtil.toString(text));
		if (notify)
			Toast.makeText(getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// With no listener the click is ignored and the popup stays open.
		if (itemClickListener == null)
			return;
		// The index comes from the Integer tag set in addItems, with 0 as the fallback passed to
		// CodecUtil.parseIntOrDefault.
		int index = CodecUtil.parseIntOrDefault(CodecUtil.toString(v.getTag()), 0);
		v.setTag(R.id.longclickargs, v.getTag(R.id.longclickargs));
		itemClickListener.onItemAction(v, index);
		popupWindow.dismiss();
	}

	public void clearItems() {
		items.clear();
		removeAllViews();
	}

	public void setItemClickListener(ItemActionListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Null is ignored. New labels are appended to earlier ones, and every child is removed and
	 * recreated so dividers and widths match the full list.
	 */
	public void addItems(String... newitems) {
		if (newitems == null)
			return;
		items.addAll(Arrays.asList(newitems));
		removeAllViews();
		int items_count = items.size();
		for (int i = 0; i < items_count; i++) {
			TextView txv = new TextView(getContext());
			txv.setPadding(itemPadding, 0, itemPadding, 0);
			txv.setTextSize(14);
			// When there is more than one item, the first gets a minimum width of 69dp instead of
			// 70dp.
			txv.setMinWidth(items_count > 1 && i == 0 ? firstItemMinWidth : itemMinWidth);
			txv.setTextColor(Color.WHITE);
			txv.setGravity(Gravity.CENTER);
			txv.setBackgroundColor(Color.TRANSPARENT);
			txv.setText(CodecUtil.toString(items.get(i)));
			txv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight));
			txv.setTag(Integer.valueOf(i));
			txv.setOnClickListener(this);
			addView(txv);
			// No divider follows the last item, so n items give 2n-1 children. Example: A, B and C
			// give five.
			if (i != items_count - 1) {
				View divider = new View(getContext());
				divider.setBackgroundColor(Color.WHITE);
				LayoutParams llp = new LayoutParams(1, dividerHeight);
				llp.gravity = Gravity.CENTER_VERTICAL;
				divider.setLayoutParams(llp);
				addView(divider);
			}
		}
	}
}
