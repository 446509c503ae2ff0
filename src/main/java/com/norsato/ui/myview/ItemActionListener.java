package com.norsato.ui.myview;

import android.view.View;

/**
 * Callback for an action on one list row, given the row view and its index.
 */
public interface ItemActionListener {
    /**
     *
     * @param item 操作项
     * @param position 操作Item对应列表中的Index
     */
    void onItemAction(View item,int position);
}
