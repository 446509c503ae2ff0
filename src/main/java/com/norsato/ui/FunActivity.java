/*
 * Shows a swipeable series of eight fixed images. onCreate inflates one ImageView per drawable
 * into pageViews, and FunPagerAdapter hands those same prebuilt views to the ViewPager, adding a
 * view on instantiate and removing it on destroy, so pages are reused rather than recreated.
 */
package com.norsato.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

public class FunActivity extends BaseActivity {
	/**
	 * Raw list of ImageViews whose index equals the page position; the adapter casts each entry
	 * back to View.
	 */
	private List pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun);
		initHeader("玩转坐车网", true);

		int[] resids = {R.drawable.fun1, R.drawable.fun2, R.drawable.fun3, R.drawable.fun4, R.drawable.fun5, R.drawable.fun6, R.drawable.fun7, R.drawable.fun8};
		pageViews = new ArrayList(resids.length);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < resids.length; i++) {
			ImageView pageView = (ImageView) inflater.inflate(R.layout.fun_item, null);
			pageView.setImageResource(resids[i]);
			pageViews.add(pageView);
		}

		ViewPager vpFun = (ViewPager) findViewById(R.id.vpFun);
		vpFun.setAdapter(new FunPagerAdapter());
	}

	private final class FunPagerAdapter extends PagerAdapter {

		private FunActivity owner = FunActivity.this;

		/**
		 * Removes by position from the prebuilt list rather than using the passed object; both
		 * refer to the same view.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) owner.pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return owner.pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView((View) owner.pageViews.get(position));
			return owner.pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as its key object.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No paging state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
