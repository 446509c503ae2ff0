/*
 * Runs a one-time swipeable introduction of four full-screen images with a circle page indicator.
 * onCreate builds one page per image and clears the "firststart" preference, which
 * IndexPageActivity uses to decide whether to open this screen. Only the last page shows its enter
 * button. Tapping it opens AppPrivacyActivity (in first-screen mode) while "showprivacyagreement"
 * is still true, otherwise MainActivity, and then closes this screen.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.ZuocheApplication;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>功能简介</p>
 *
 */

public class AppIntroduceActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	private IntroducePagerAdapter adapter;
	List<View> views = new ArrayList<View>();
	private LayoutInflater inflater;
	protected SharedPreferences preferences;
	/**
	 * After the loop this refers to the last page's button, because each pass overwrites it;
	 * onClick compares against it, so the enter button on the last page is the one that navigates.
	 */
	private TextView button;
	private ImageView image;
	
	private  int[] imageResources = { R.drawable.p1, R.drawable.p2,
			R.drawable.p3, R.drawable.p4 };

	@Override
	public void onClick(View view) {
		if (button == view) {
			// Defaults to true, so the privacy screen is shown until AppPrivacyActivity stores
			// false.
			boolean state = preferences.getBoolean("showprivacyagreement",
					true);
			Class intentClass = state ? AppPrivacyActivity.class
					: MainActivity.class;
			Intent i = new Intent(this, intentClass);
			if (state) {
				i.putExtra("isFirstScreen", true);
			}
			startActivity(i);
			// Finishing removes the intro from the back stack, so Back from the next screen does
			// not return here.
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = ((ZuocheApplication) this.getApplication()).getPrefs();
		setContentView(R.layout.functionintroduce);
		viewPager = (ViewPager) findViewById(R.id.pg_app);
		inflater = getLayoutInflater();
		// Clears the flag as soon as the intro is shown, so the next launch skips it even if the
		// user leaves before tapping enter; commit writes synchronously.
		boolean start = preferences.getBoolean("firststart", true);
		if (start) {
			preferences.edit().putBoolean("firststart", false).commit();
			
		}
		int i = imageResources.length;
		for (int j = 0; j < i; j++) {
			// Inflated without a parent; the pager adapter attaches each page when it is
			// displayed.
			View view = inflater.inflate(R.layout.introduce_item, null);
			image = (ImageView) view.findViewById(R.id.introduce_item_img);
			button = (TextView) view.findViewById(R.id.introduce_item_btn);
			button.setOnClickListener(this);
			image.setImageResource(imageResources[j]);
			// only the last page shows the enter button
			if (j == (i - 1)) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
			views.add(view);
		}
		adapter = new IntroducePagerAdapter(views);
		viewPager.setAdapter(adapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);
		mIndicator.setRadius(15);
		mIndicator.setStrokeColor(Color.rgb(0x55, 0xc6, 0x77));
		mIndicator.setFillColor(Color.rgb(0x55, 0xc6, 0x77));
	}
}
