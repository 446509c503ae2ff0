/*
 * Pager adapter for the intro screens over a fixed list of pre-built views. Each page's key object
 * is the view itself, which is added to the container when the page is instantiated and removed
 * when it is destroyed.
 */
package com.norsato.zuoche.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

// 引导页滑动viewpager的适配器
class IntroducePagerAdapter extends PagerAdapter {
    final List views;

    IntroducePagerAdapter(IntroduceActivity activity) {
        this(activity.views);
    }

    IntroducePagerAdapter(List views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) this.views.get(position));
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) this.views.get(position));
        return this.views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // -1 is PagerAdapter.POSITION_UNCHANGED, so notifyDataSetChanged keeps every existing page
        // where it is instead of recreating it.
        return -1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Correct only because instantiateItem returns the view itself as the page key.
        return view == o;
    }
}
