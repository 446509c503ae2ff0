/*
 * Shows an intro of four images, each a pager page inflated from one drawable, with a circle
 * indicator tied to the pager. Opening it clears the firststart preference. The start button on
 * the last page opens the privacy agreement while showprivacyagreement is unset or true, and
 * otherwise opens the main screen; in both cases the intro then closes.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager pager;
	private IntroducePagerAdapter adapter;
	private ImageView imageView;
	private TextView startButton;
	@SuppressWarnings("rawtypes")
	List views = new ArrayList();
	private LayoutInflater inflater;
	private int[] imageIds = new int[] {
			R.drawable.p1,
			R.drawable.p2,
			R.drawable.p3,
			R.drawable.p4
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functionintroduce);
		pager = (ViewPager) findViewById(R.id.pg_app);
        inflater = getLayoutInflater();
        // The preference is written only while it is still true, so later launches skip the write.
        if(preferences.getBoolean("firststart", true)) {
        	preferences.edit().putBoolean("firststart", false).commit();
        }
        
		int len = imageIds.length;
		for (int i = 0; i < len; i++) {
			View view   = inflater.inflate(R.layout.introduce_item, null);
			// imageView and startButton are reassigned on every page, so after the loop they hold
			// the last page's views.
			imageView   = (ImageView) view.findViewById(R.id.introduce_item_img);
			startButton = (TextView)  view.findViewById(R.id.introduce_item_btn);
			startButton.setOnClickListener(this);
			imageView.setImageResource(imageIds[i]);
			// only the last page shows the start button
			if(i == len - 1) {
				startButton.setVisibility(View.VISIBLE);
			}else {
				startButton.setVisibility(View.GONE);
			}

			views.add(view);
		}
		adapter = new IntroducePagerAdapter(this);
		pager.setAdapter(adapter);
		
		CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);  
        pageIndicator.setViewPager(pager);  
        pageIndicator.setRadius(15); 
        pageIndicator.setStrokeColor(Color.rgb(85,198,119)); 
        pageIndicator.setFillColor(Color.rgb(85,198,119));  
	}
	@Override
	public void onClick(View v) {
		// After onCreate, startButton holds the last page's button, which is also the only visible
		// one, so this identity check matches exactly that button.
		if(startButton == v) {
			boolean readprivacy=preferences.getBoolean("showprivacyagreement", true); 
			Intent intent=new Intent(this, readprivacy?UserPrivacyActivity.class:MainActivity.class);
			// isFirstScreen is added only on the privacy route.
			if(readprivacy)intent.putExtra("isFirstScreen", true);
			startActivity(intent);
			finish();
		}
	}
}
