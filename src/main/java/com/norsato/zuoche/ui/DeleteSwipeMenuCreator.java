/*
 * Builds the swipe menu for one favourite row with a single delete button: a fixed-colour
 * background, a 90 dp width converted to pixels through MineFavourActivity.dp2px, and a white
 * title of size 15, added to the menu passed in.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.norsato.ui.myview.slidelist.SwipeItemListener;
import com.norsato.ui.myview.slidelist.SwipeMenu;
import com.norsato.ui.myview.slidelist.SwipeMenuItem;

class DeleteSwipeMenuCreator implements SwipeItemListener {

    final MineFavourActivity activity;

    DeleteSwipeMenuCreator(MineFavourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem c = new SwipeMenuItem(activity.getApplicationContext());
        c.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 37)));                      //设置背景
        // The width is given in dp and converted, so the button keeps the same physical width on
        // screens of different density.
        c.setWidth(MineFavourActivity.dp2px(activity, 90));                      //设置宽度
        c.setTitle("删除");                              //设置标题文字
        c.setTitleSize(15);                                                           //设置标题文字大小
        c.setTitleColor(Color.WHITE);                   //设置标题文字主题颜色
        menu.addMenuItem(c);      //关联到容器
    }

}
