/*
 * Builds a two-button swipe menu for a favourite row, adding a rename button and then a delete
 * button. Each is 90 dp wide, converted with MineFavourActivity.dp2px, and has a white title of
 * size 15 on its own background colour.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.norsato.ui.myview.slidelist.SwipeItemListener;
import com.norsato.ui.myview.slidelist.SwipeMenu;
import com.norsato.ui.myview.slidelist.SwipeMenuItem;

class RenameDeleteSwipeMenuCreator implements SwipeItemListener {

    final MineFavourActivity activity;

    RenameDeleteSwipeMenuCreator(MineFavourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem a = new SwipeMenuItem(activity.getApplicationContext());
        a.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE))); //设置背景
        a.setWidth(MineFavourActivity.dp2px(activity, 90));                                                                     //设置宽度
        a.setTitle("重命名");                            //设置标题文字
        a.setTitleSize(15);                                     //设置标题文字大小
        a.setTitleColor(Color.WHITE);                   //设置标题文字主题颜色
        menu.addMenuItem(a);    
        // The delete item repeats the settings used by DeleteSwipeMenuCreator, so the delete
        // button looks the same in both menus.
        SwipeMenuItem c = new SwipeMenuItem(activity.getApplicationContext());
        c.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 37)));
        c.setWidth(MineFavourActivity.dp2px(activity, 90));
        c.setTitle("删除");
        c.setTitleSize(15);
        c.setTitleColor(Color.WHITE);
        menu.addMenuItem(c);
    }
}
