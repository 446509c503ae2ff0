/*
 * Displays one full-screen image, whose drawable resource ID comes from the "object" int extra,
 * stretched over a translucent black background; tapping anywhere closes the screen.
 */
package com.norsato.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 200 of 255 lets the screen underneath show dimly.
		imageView.setBackgroundColor(Color.argb(200, 0, 0, 0));
		// Falls back to 0 when the extra is absent.
		imageView.setImageResource(getIntent().getIntExtra("object", 0));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(this);
		setContentView(imageView);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
