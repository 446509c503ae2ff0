/*
 * Shows the splash screen with version-filled welcome text, an optional cached background image
 * and a ViewPager that starts with no pages. onCreate starts a LocationTask with duration 5, whose
 * result lands in location, and starts a WelcomeLoadThread given this activity. showRecommend
 * swaps in the guide pages, chosen by whether the act_version config exists, fades the pager in
 * and shows dialog 4099 with the version and update log. The launch button on the last guide page
 * marks the app launched, and gotoMain starts ReceiveService and MainActivity, then finishes.
 */
package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.background.ReceiveService;
import com.norsato.location.LocationFix;
import com.norsato.location.LocationProvider;
import com.norsato.tern.util.StringUtils;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LocationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
LocationTask.LocationCallback {
	
	static int splashDelay = 2000;
	
	/**
	 * Latest fix delivered by LocationTask; it stays null until onFoundLocation runs.
	 */
	LocationFix location ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		TextView contentView = (TextView) findViewById(R.id.tvContent);
		String version = getDataSource().getVersion();
		// Every {v} placeholder is replaced with the data source version, so "Version {v}" with
		// 3.0 becomes "Version 3.0".
		contentView.setText( getResources().getString(R.string.welcome_text).replace("{v}", version) );
		
		pager = (ViewPager) findViewById(R.id.viewContent);
		// The no-argument adapter holds zero pages; showRecommend later installs the real ones.
		pager.setAdapter(new RecommendPagerAdapter());

		this.preferences = getSystemPreferences();
		// A custom background is tried only when this is not the first launch, and only if
		// welcome_image names a path the image cache can decode; a missing path or failed decode
		// keeps the layout's default.
		if (!appContext.isFirstLaunch()) {
			String imagePath = preferences.getString("welcome_image", null);
			if (!StringUtils.isEmpty(imagePath)) {
				Bitmap bitmap = getDataSource().getImageCache().decodeBitmap(
						imagePath, (BitmapFactory.Options) null);
				if (bitmap != null) {
					ImageView imageView = (ImageView) findViewById(R.id.ivWelcomeBg);
					imageView.setBackgroundColor(0xff36bae5);
					imageView.setImageBitmap(bitmap);
					imageView.setScaleType(ImageView.ScaleType.FIT_START);
				}
			}
		}

		LocationProvider locationProvider = getZuocheApplication()
				.getLocationProvider();
		
		LocationTask locationTask = new LocationTask(
				locationProvider, WelcomeActivity.this);
		locationTask.setDuration(5);
		locationTask.execute();
		
		WelcomeLoadThread loadThread = new WelcomeLoadThread(this);
		loadThread.start();
	}

	SharedPreferences preferences;

	private ViewPager pager;

	@Override
	public void onFoundLocation(LocationFix result) {
		this.location = result;
	}

	/**
	 * Starts the background service before MainActivity and finishes so Back does not return to
	 * the splash.
	 */
	final void gotoMain() {
		startService(new Intent(this, ReceiveService.class));
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * The firstLaunch argument is true when act_version is missing from the system config, which
	 * selects the five-page guide; otherwise the three-page update guide is used.
	 */
	final void showRecommend() {
		showDialog(4099);
		
		ViewPager viewPager  = pager;
		viewPager.setAdapter(new RecommendPagerAdapter(
				WelcomeActivity.this,
				getDataSource().loadSysConfig("act_version") == null));
		
		viewPager.aU();
		viewPager.startAnimation(AnimationUtils.loadAnimation(
				WelcomeActivity.this, android.R.anim.fade_in));
		viewPager.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The only button handled is the launch button, which RecommendPagerAdapter wires on the
		// last page of each guide.
		if (R.id.btnLaunch == id) {
			appContext.markLaunched();
			gotoMain();
		}
	}

	/**
	 * The signature check runs and is stored only while version_mark is absent; later calls keep
	 * the stored value.
	 */
	final void validateGenuine() {
		DataSource repository = getDataSource();
		String str = repository.loadSysConfig("version_mark");
		if (str == null) {
			String mark = AppUtils.checkSignature(this);
			repository.saveSysConfig("version_mark", mark);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		switch (id) {
		// Built like the update prompt: v plus the version, then a tab and the changelog when
		// present; Share passes both values to QuickShareListener.
		case 4099: {
			String version = serviceLocator.getVersion();
			String content = appContext.getUpdateLog();

			StringBuilder messageBuilder = new StringBuilder();
			if (version != null && version.length() > 0) {
				messageBuilder.append("v").append(version);
			}
			if (content != null && content.length() > 0) {
				messageBuilder.append("\t").append("更新日志：\n").append(content);
			}

			builder.setTitle("已更新到最新的版本")
					.setPositiveButton("分享",
							new QuickShareListener(this, version, content))
					.setNegativeButton("确定", null).setCancelable(true);

			if (messageBuilder.length() > 0) {
				builder.setMessage(messageBuilder.toString());
			}

			dialog = builder.create();
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	/**
	 * Builds share text from the version and content separated by a newline, adds an image name
	 * and a download link, and opens MultiShareActivity with it in the object extra.
	 */
	final void quickShare(String version,String content){
		MultiShareActivity.ShareContent shareObject = new MultiShareActivity.ShareContent(
				"【@出行助手】版本:"+version+"\n"+content,
				"share.jpg","http://www.app-vendor.example/ardownload.jspx");
		Intent intent = new Intent(this, MultiShareActivity.class);
		intent.putExtra("object", shareObject);
		startActivity(intent);
	}

	/**
	 * Backs the guide pager with a list of page views that the constructor builds up front, not on
	 * demand.
	 */
	final class RecommendPagerAdapter extends android.support.v4.view.PagerAdapter {

		private List pages;

		RecommendPagerAdapter(Context context, boolean firstLaunch) {
			// A capacity of 5 fits the larger guide; the update guide uses three.
			pages = new ArrayList(5);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (firstLaunch) {
				// 1-4
				ImageView imageView = (ImageView) inflater.inflate(
						R.layout.recommend, null);
				imageView.setImageResource(R.drawable.recommend1);
				pages.add(imageView);
				imageView = (ImageView) inflater
						.inflate(R.layout.recommend, null);
				imageView.setImageResource(R.drawable.recommend2);
				pages.add(imageView);
				imageView = (ImageView) inflater
						.inflate(R.layout.recommend, null);
				imageView.setImageResource(R.drawable.recommend3);
				pages.add(imageView);
				imageView = (ImageView) inflater
						.inflate(R.layout.recommend, null);
				imageView.setImageResource(R.drawable.recommend4);
				pages.add(imageView);

				// last page
				View view = inflater.inflate(R.layout.recommend_last, null);
				ImageView iv = (ImageView) view.findViewById(R.id.ivRecommend);
				iv.setImageResource(R.drawable.recommend5);
				// Each guide's last page carries the launch button, routed to the activity's
				// onClick.
				view.findViewById(R.id.btnLaunch).setOnClickListener(
						WelcomeActivity.this);
				pages.add(view);

			} else {
				// update
				ImageView imageView = (ImageView) inflater.inflate(
						R.layout.recommend_update, null);
				imageView.setBackgroundResource(R.drawable.recommend_u1);
				pages.add(imageView);
				imageView = (ImageView) inflater
						.inflate(R.layout.recommend_update, null);
				imageView.setBackgroundResource(R.drawable.recommend_u2);
				pages.add(imageView);

				View view = inflater.inflate(R.layout.recommend_update_last,
						null);
				view.findViewById(R.id.btnLaunch).setOnClickListener(
						WelcomeActivity.this);
				pages.add(view);
			}
		}

		/**
		 * Empty adapter used at startup, with zero pages.
		 */
		RecommendPagerAdapter() {
			pages = Collections.emptyList();
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView((View) pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The view is removed from the pager but stays in pages, so it can be added again when the
		 * pager comes back to it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) pages.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved or restored; the pages always come from the constructor.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
