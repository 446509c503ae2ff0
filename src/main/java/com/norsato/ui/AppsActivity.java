/*
 * Shows a recommended-apps screen whose one clickable box opens a fixed web page through
 * ACTION_VIEW.
 */
package com.norsato.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norsato.R;

public class AppsActivity extends BaseActivity implements View.OnClickListener {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apps);

		initHeader("应用推荐", true);

		final View box = findViewById(R.id.boxApp);
		box.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the box is registered with this listener, so every click opens the same page; with
		// no app to view it, the exception is swallowed.
		try{
			Uri uri = Uri.parse("http://t.transit-app.example/gtg/index.jspx");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}catch (ActivityNotFoundException ex) {
		}
	}
}
