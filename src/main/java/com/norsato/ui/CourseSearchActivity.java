/*
 * Screen for searching transit lines by name. Tapping the line field opens an input screen whose
 * result fills the field and starts a search, and the search button searches typed text. Each
 * resume loads the single most recent stored course in the background, then shows it as a tappable
 * shortcut or hides the history box when none exists. Course screens start through the parent
 * activity, and results reach onActivityResult directly or through dispatchActivityResult.
 */
package com.norsato.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.StatLogger;
import com.norsato.R;
import com.norsato.util.StringUtils;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseQuery;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.MyTabActivity;

import java.util.List;

public class CourseSearchActivity extends BaseActivity implements View.OnClickListener, MyTabActivity.TabDispatcher {
	private View historyBox, moreHistoryButton;
	private TextView courseText, lastHistoryText;
	private TrafficRepository courseStore;
	private LastCourseLoader historyTask;
	private Course lastCourse;
	/**
	 * Set when a course screen is started and cleared only when a request-code-2 result arrives,
	 * so repeated taps cannot open a second course screen.
	 */
	private boolean launching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_search);

		courseStore = (TrafficRepository) getDataSource().getService(TrafficRepository.class);

		courseText = (TextView) findViewById(R.id.tvCourse);
		courseText.setOnClickListener(this);

		historyBox = findViewById(R.id.boxHistory);
		lastHistoryText = (TextView) findViewById(R.id.tvLastHistory);
		lastHistoryText.setOnClickListener(this);

		moreHistoryButton = findViewById(R.id.btnMoreHistory);
		moreHistoryButton.setOnClickListener(this);

		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.boxShowMetro).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSearch:
			String text = this.courseText.getText().toString().trim();
			// The text is trimmed, so input of only spaces shows the toast instead of searching.
			if (text.length() == 0) {
				Toast.makeText(this, "请输入线路名称", Toast.LENGTH_SHORT).show();
			} else {
				searchCourse(text);
			}
			break;
		case R.id.tvCourse:
			Intent intent = new Intent(this, CourseInputActivity.class);
			// Launched through the parent, so the chosen name comes back as request code 1 in
			// onActivityResult.
			getParent().startActivityForResult(intent, 1);
			break;
		case R.id.tvLastHistory:
			// Shares the launching guard with searchCourse; lastCourse is only ever assigned by
			// the loader.
			if (!launching) {
				launching = true;
				StatLogger.onEvent(this, "LAST_COURSE", null);
				intent = new Intent(this, CourseActivity.class);
				intent.putExtra("unite_id", lastCourse.getKey());
				getParent().startActivityForResult(intent, 2);
			}
			break;
		case R.id.btnMoreHistory:
			intent = new Intent(this, HistoryActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.boxShowMetro:
			intent = new Intent(this, MetroActivity.class);
			// The first entry of the last-cities array is taken as the current city, as in
			// searchCourse.
			intent.putExtra("city", userSession.getLastCities()[0]);
			startActivity(intent);
			break;
		}
	}

	private void searchCourse(String courseName) {
		if (StringUtils.isBlank(courseName)) {
			return;
		}
		if (!launching) {
			launching = true;
		} else {
			return;
		}
		Intent intent = new Intent(this, CourseActivity.class);
		String city = userSession.getLastCities()[0];
		// The query holds the city, the line name and a third value of 0.
		intent.putExtra("object", new CourseQuery(city, courseName, 0));
		getParent().startActivityForResult(intent, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new loader runs on every resume; onPause stops it so that a result arriving after
		// pausing leaves the views unchanged.
		historyTask = new LastCourseLoader();
		historyTask.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (historyTask != null) {
			historyTask.stop();
		}
	}

	@Override
	public void dispatchNewIntent(Intent intent) {
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			if (RESULT_OK == resultCode) {
				// The name is read from the "object" extra only on RESULT_OK; a cancelled input
				// changes nothing.
				String cname = data.getStringExtra("object");
				this.courseText.setText(cname);
				searchCourse(cname);
			}
		} else if (2 == requestCode) {
			// Any result code for request 2, cancel included, re-enables launching.
			launching = false;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}
	

	final class LastCourseLoader extends AsyncTask<Void, Void, Course> {
		private boolean stopped;

		@Override
		protected final Course doInBackground(Void... arg0) {
			// Asks for at most one stored course and treats the first element as the latest.
			List history = courseStore.listAll(Course.class, 1);
			if (history.size() > 0) {
				return (Course)history.get(0);
			} else {
				return null;
			}
		}

		@Override
		protected final void onPostExecute(Course result) {
			// Clears the field only if it still points to this task, so a newer loader from a
			// later resume is kept.
			if (historyTask == this) {
				historyTask = null;
			}
			// A stopped task leaves lastCourse and the views as they were.
			if (stopped) {
				return;
			}

			lastCourse = result;
			if (result != null) {
				historyBox.setVisibility(View.VISIBLE);
				lastHistoryText.setText(lastCourse.getName());
			} else {
				historyBox.setVisibility(View.GONE);
			}
		}

		final void stop() {
			// Only sets the flag; doInBackground still runs to the end.
			stopped = true;
			historyTask = null;
		}
	}
}
