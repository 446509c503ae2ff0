/*
 * Shows one route (Course) passed in as a NamedEntry under "object". The route is decoded from the
 * entry's extra JSON; failing that, CourseLoadTask is started with the entry's id, and with
 * neither a not-found view is shown. fillCourseDetail turns the Course into header texts and one
 * inflated row per station. Middle and last rows start StationLoadTask on click. openStation opens
 * alarm setup (request 2) or station details (request 3). The favorite toggle flips a flag on the
 * Course and returns it as JSON with result code 4.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.Formatter;
import com.norsato.ui.myview.FlowLayout;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.Station2;
import com.norsato.zuoche.traffic.model.NamedEntry;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.CityItem;

import app.value.QualifiedName;
import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;

import java.util.Arrays;
import java.util.List;

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class CourseDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageView backImage;
	private TextView backText;
	private TextView startStationText;
	private TextView companyText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView fareText;
	private TextView allTimeText;
	private TextView departInfoText;
	private ImageView favoriteImage;

	private TextView favoriteText;
	private ImageView correctingImage;
	private ViewGroup stationBox;
	private View startTimeView;
	private View destTimeView;
	private View priceTimeView;
	private View allTimeView;
	// The entry from the "object" extra; its name, id and extra JSON drive the whole screen.
	private NamedEntry trafficObject;
	// Null until decoded from the extra JSON or loaded; onClick and refreshFavoriteState check for
	// that.
	Course course;
	// Never assigned in this class; openStation dereferences it, so it must be set before that
	// call.
	Station station;
	private View bottomOptionView;
	View trafficOptionView;
	private View favoriteView;
	private View correctingView;

	View hasDetailView;
	View noResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detali_msg);
		Intent it = getIntent();
		trafficObject = (NamedEntry) it.getSerializableExtra("object");
		// Without the extra, the layout is shown but no view is looked up, so every view field
		// stays null.
		if (trafficObject != null) {

			setupHeader(trafficObject.getName(), true);
			trafficOptionView = findViewById(R.id.course_detail_msg_traffic_option);
			backImage = (ImageView) findViewById(R.id.course_detail_msg_traffic_back_img);
			backText = (TextView) findViewById(R.id.course_detail_msg_traffic_back);
			startStationText = (TextView) findViewById(R.id.course_detail_msg_traffic_start);
			companyText = (TextView) findViewById(R.id.course_detial_msg_company);
			startTimeText = (TextView) findViewById(R.id.course_detial_msg_start_time);
			endTimeText = (TextView) findViewById(R.id.course_detial_msg_end_time);
			fareText = (TextView) findViewById(R.id.course_detial_msg_fare);
			allTimeText = (TextView) findViewById(R.id.course_detial_msg_all_time);
			departInfoText = (TextView) findViewById(R.id.course_detial_msg_depart_info);
			favoriteImage = (ImageView) findViewById(R.id.course_detial_msg_faviour_img);
			favoriteText = (TextView) findViewById(R.id.course_detial_msg_faviour_tv);
			favoriteView = findViewById(R.id.course_detial_msg_faviour);
			hasDetailView = findViewById(R.id.course_hasdetail);
			noResultView = findViewById(R.id.search_nofound_view);
			startTimeView = findViewById(R.id.start_time_view);
			destTimeView = findViewById(R.id.dest_time_view);
			priceTimeView = findViewById(R.id.price_time_view);
			allTimeView = findViewById(R.id.all_time_view);
			bottomOptionView = findViewById(R.id.course_detail_buttom_option);
			correctingImage = (ImageView) findViewById(R.id.course_detial_msg_correcting_img);
			correctingView = findViewById(R.id.course_detial_msg_correcting);
			stationBox = (ViewGroup) findViewById(R.id.course_detial_msg_station_box);
			// themeColor must be a color string that Color.parseColor accepts, such as "#RRGGBB",
			// or this throws IllegalArgumentException.
			backText.setTextColor(Color.parseColor(themeColor));
			View[] vs = { trafficOptionView, favoriteView, correctingView };
			for (View v : vs)
				v.setOnClickListener(this);
			setBackgroundColors(themeColor, backImage, favoriteImage,
					correctingImage);
			// The detail section stays hidden until a course is available.
			hideViews(hasDetailView);

			String courseId = trafficObject.getId();
			String courseKey = trafficObject.getExtra();
			String source = getIntent().getStringExtra("source");
			// When opened from the alarm flow, the bottom options are hidden; openStation checks
			// the same extra.
			if ("awoke".equals(source)) {
				hideViews(bottomOptionView);
			}
			// A course decoded from the extra wins; the id is used only when the key is empty or
			// decoding yields null.
			if (!CodecUtil.isNullOrEmpty(courseKey))
				course = (Course) CacheKeyUtils.fromJson(appComponent, Course.class,
						courseKey);
			if (course == null) {
				if (!CodecUtil.isNullOrEmpty(courseId))
					new CourseLoadTask(this, this).execute(courseId);
				else {
					showViews(noResultView);
					hideViews(hasDetailView);
				}
			} else {
				// An empty path name hides the option whose click loads by that path name in
				// onClick.
				if (CodecUtil.isNullOrEmpty(course.getPathName()))
					hideViews(trafficOptionView);
				refreshFavoriteState();
				fillCourseDetail();
				showViews(hasDetailView);
				hideViews(noResultView);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!BaseActivity.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResumeHook() {
		// Only for a normal user, CourseRefreshRunnable runs on a new thread, off the main thread,
		// on each resume hook.
		if (isNormalUser())
			new Thread(new CourseRefreshRunnable(this)).start();
	}

	final void refreshFavoriteState() {
		if (course == null) {
			showToast("哎呀，亲，线路数据好像出了点问题..");
		} else if (course.isValid()) {
			favoriteText.setText("已收藏");
			favoriteImage.setImageResource(R.drawable.collects_press);
			setBackgroundColors(themeColor, favoriteImage);
		} else {
			favoriteText.setText("收藏");
			favoriteImage.setImageResource(R.drawable.collects_normal);
			setBackgroundColors(themeColor, favoriteImage);
		}
	}

	// Started from an alarm ("awoke") this opens the alarm setup for the station, else the station details.
	static void openStation(CourseDetailActivity activity) {
		// onActivityResult acts only on request 2, so only the alarm screen, not station details,
		// can close this one.
		if ("awoke".equals(activity.getIntent().getStringExtra("source"))) {
			Intent intent = new Intent(activity, StationInCourseAwokeActivity.class);
			// Course and station cross to the next screen as JSON strings, each built with what
			// the event bus finds for its class.
			String courseJson = JsonNode.toJson(activity.course,
					activity.appComponent.getEventBus().find(Course.class));
			String stationJson = JsonNode.toJson(activity.station,
					activity.appComponent.getEventBus().find(Station.class));
			intent.putExtra("courseJson", courseJson);
			intent.putExtra("stationJson", stationJson);
			activity.startActivityForResult(intent, 2);
		} else {
			// Station details receive a CityItem whose id is the escaped key id and whose code
			// field carries the station JSON.
			String stationId = activity.station.getKey().getEscapedId();
			String stationJson = JsonNode.toJson(activity.station,
					activity.appComponent.getEventBus().find(Station.class));
			Intent intent = new Intent(activity, StationDetailActivity.class);
			CityItem bean = new CityItem(stationId);
			bean.setName(activity.station.getName());
			bean.setCode(stationJson);
			bean.setCity(activity.station.getCity());
			intent.putExtra("object", bean);
			activity.startActivityForResult(intent, 3);
		}
	}

	final void fillCourseDetail() {
		// Rows from an earlier fill are removed first, so repeated calls do not duplicate
		// stations.
		stationBox.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		startStationText.setText(course.getFirstStationName() + "  →  "
				+ course.getLastStationName());
		companyText.setText(course.getAlias());
		// All four time and price views are shown first, and the type branches below hide whatever
		// does not apply.
		showViews(startTimeView, destTimeView, allTimeView, priceTimeView);

		// Trace: "flight" shows only the total duration; "bus" shows first and last times plus
		// fare; "train" shows total duration plus fare.
		if ("train".equals(course.getType())
				|| "flight".equals(course.getType())) {
			// getEndIndex is the value passed to formatDuration; zero shows placeholder dashes
			// instead.
			if (course.getEndIndex() == 0) {
				allTimeText.setText("--:--");
			} else {
				allTimeText.setText(AppUtils.formatDuration(course.getEndIndex()));
			}
			hideViews(startTimeView, destTimeView);
		} else if ("ferry".equals(course.getType())
				|| "inland_liner".equals(course.getType())
				|| "ocean_liner".equals(course.getType())) {
			if (course.getEndIndex() == 0) {
				allTimeText.setText("--:--");
			} else {
				allTimeText.setText(AppUtils.formatDuration(course.getEndIndex()));
			}
			hideViews(startTimeView, destTimeView);
		} else {
			// Every other type, metro and bus included, shows first and last times through
			// formatMinutes and hides the total.
			startTimeText.setText(Formatter.formatMinutes(course.getFirstTime()));
			endTimeText.setText(Formatter.formatMinutes(course.getLastTime()));
			hideViews(allTimeView);
		}

		// Fare comes from getStartIndex and is shown only for metro, bus and train; every other
		// type hides the price view.
		if ("metro".equals(course.getType()) || "bus".equals(course.getType())
				|| "train".equals(course.getType())) {
			fareText.setText(Formatter.formatPrice(course.getStartIndex()));
		} else {
			hideViews(priceTimeView);
		}

		departInfoText.setText(course.getStartStation());

		// Each non-null station gets one inflated row: index 0 uses the start layout, the last
		// index the dest layout and the rest the middle layout. Index 0 is tested first, so a
		// one-station list gets only a start row.
		for (int i = 0; i < course.getStations().size(); ++i) {
			Station2 traffic = (Station2) course.getStations().get(i);
			// Null entries are skipped but still count, so numbers keep their list positions: for
			// [A, null, C], A shows 1 and C shows 3 as the last row.
			if (null != traffic) {
				if (i == 0) {
					ViewGroup start = (ViewGroup) inflater.inflate(
							R.layout.course_detail_msg_station_item_start,
							stationBox, false);
					View option = start
							.findViewById(R.id.course_detail_option_view);
					TextView stationIcon =(TextView) start
							.findViewById(R.id.course_detail_msg_station_icon);
					TextView stationName = (TextView) start
							.findViewById(R.id.course_detail_msg_station_name);
					FlowLayout subways = (FlowLayout) start
							.findViewById(R.id.course_detail_msg_subways);
					// An empty alias hides the chip area; otherwise one chip is added per
					// comma-separated name.
					if (CodecUtil.isNullOrEmpty(traffic.getAlias())) {
						hideViews(subways);
					} else {
						showViews(subways);
						// String.split drops trailing empty strings, so "L1,L2" gives two chips
						// and "L1," gives one.
						if (traffic.getAlias().contains(",")) {
							List<String> names = Arrays.asList(traffic.getAlias()
									.split(","));
							for (String name : names) {
								TextView subway = (TextView) inflater
										.inflate(
												R.layout.subway_item,
												subways, false);
								subway.setText(name);
								subways.addView(subway);
							}
						} else {
							TextView subway = (TextView) inflater.inflate(
									R.layout.subway_item, subways, false);
							subway.setText(traffic.getAlias());
							subways.addView(subway);
						}
					}
					
					stationIcon.setText(CodecUtil.toString(i+1));
					stationName.setText(traffic.getName());
					// The first row gets CourseTrafficClickListener and, unlike the other rows, no
					// position tag.
					option.setOnClickListener(new CourseTrafficClickListener(this,
							traffic));
					stationBox.addView(start);
				} else if (i == course.getStations().size() - 1) {
					ViewGroup dest = (ViewGroup) inflater.inflate(
							R.layout.course_detail_msg_station_item_dest,
							stationBox, false);
					View option = dest.findViewById(R.id.course_detail_option_view);
					TextView stationIcon=(TextView) dest
							.findViewById(R.id.course_detail_msg_station_icon);
					TextView stationName = (TextView) dest
							.findViewById(R.id.course_detail_msg_station_name);
					FlowLayout subways = (FlowLayout) dest
							.findViewById(R.id.course_detail_msg_subways);
					if (CodecUtil.isNullOrEmpty(traffic.getAlias())) {
						hideViews(subways);
					} else {
						showViews(subways);
						if (traffic.getAlias().contains(",")) {
							List<String> names = Arrays.asList(traffic.getAlias()
									.split(","));
							for (String name : names) {
								TextView subway = (TextView) inflater
										.inflate(
												R.layout.subway_item,
												subways, false);
								subway.setText(name);
								subways.addView(subway);
							}
						} else {
							TextView subway = (TextView) inflater.inflate(
									R.layout.subway_item, subways, false);
							subway.setText(traffic.getAlias());
							subways.addView(subway);
						}
					}
					stationIcon.setText(CodecUtil.toString(i+1));
					stationName.setText(traffic.getName());
					// Last and middle rows both start StationLoadTask for their own station on
					// click.
					option.setOnClickListener(new DestStationClickListener(this,
							traffic));
					option.setTag(i);// record the index
					stationBox.addView(dest);
				} else {
					ViewGroup middle = (ViewGroup) inflater.inflate(
							R.layout.course_detail_msg_station_item_middle,
							stationBox, false);
					View option = middle
							.findViewById(R.id.course_detail_option_view);
					TextView stationIcon=(TextView) middle
							.findViewById(R.id.course_detail_msg_station_icon);
					TextView stationName = (TextView) middle
							.findViewById(R.id.course_detail_msg_station_name);
					FlowLayout subways = (FlowLayout) middle
							.findViewById(R.id.course_detail_msg_subways);
					if (CodecUtil.isNullOrEmpty(traffic.getAlias())) {
						hideViews(subways);
					} else {
						showViews(subways);
						if (traffic.getAlias().contains(",")) {
							List<String> names = Arrays.asList(traffic.getAlias()
									.split(","));
							for (String name : names) {
								TextView subway = (TextView) inflater
										.inflate(
												R.layout.subway_item,
												subways, false);
								subway.setText(name);
								subways.addView(subway);
							}
						} else {
							TextView subway = (TextView) inflater.inflate(
									R.layout.subway_item, subways, false);
							subway.setText(traffic.getAlias());
							subways.addView(subway);
						}
					}
					stationIcon.setText(CodecUtil.toString(i+1));
					stationName.setText(traffic.getName());
					option.setOnClickListener(new MiddleStationClickListener(this,
							traffic));
					option.setTag(i);
					stationBox.addView(middle);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Without a course, only the correction option responds; the route and favorite options do
		// nothing.
		if (course != null) {
			if (v == trafficOptionView) {
				// The path name is parsed as a QualifiedName, and its escaped id is handed to
				// CourseLoadTask the same way onCreate hands it the entry id.
				String pathName = QualifiedName.valueOf(course.getPathName())
						.getEscapedId();
				if (!CodecUtil.isNullOrEmpty(pathName))
					new CourseLoadTask(this, this).execute(pathName);
			} else if (v == favoriteView) {
				// Each tap flips the flag, updates icon and text, and calls refresh then flush on
				// the course.
				if (!course.isValid()) {
					favoriteImage.setImageResource(R.drawable.collects_press);
					setBackgroundColors(themeColor, favoriteImage);
					course.markValid();
					course.refresh();
					course.flush();
					favoriteText.setText("已收藏");
					showToast("收藏成功");
				} else {
					favoriteImage.setImageResource(R.drawable.collects_normal);
					setBackgroundColors(themeColor, favoriteImage);
					course.markInvalid();
					course.refresh();
					course.flush();
					favoriteText.setText("收藏");
					showToast("取消收藏");
				}
				String json = JsonNode.toJson(course, appComponent.getEventBus().find(
						Course.class));
				// Result code 4 carries the updated course JSON back to the caller; a later
				// setResult, such as the one in onActivityResult, replaces it.
				Intent it = new Intent();
				it.putExtra("courseJson", json);
				setResult(4, it);
			}
		}
		if (v == correctingView) {
			Intent intent = new Intent(CourseDetailActivity.this,
					UserFeedBackActivity.class);
			// The message is "CourseDetailActivity->city:name" when a course exists, else just the
			// class name.
			intent.putExtra(
					"message",
					course != null ? CourseDetailActivity.class.getSimpleName()
							+ "->" + course.getCity() + ":" + course.getName()
							: CourseDetailActivity.class.getSimpleName());
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful alarm setup (request 2) matters: this screen then passes RESULT_OK up
		// and closes, and request 3 results are ignored.
		if (Activity.RESULT_OK == resultCode
				&& 2 == requestCode) {
			setResult(Activity.RESULT_OK);
			finish();
			exitAnimation();
		}
	}
}
