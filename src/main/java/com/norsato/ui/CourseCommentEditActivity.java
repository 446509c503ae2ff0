/*
 * Lets a user rate a course for environment and service on two star bars, optionally set a ride
 * date, and write a comment, then submits it through SnsService in a background LoadingTask.
 * onCreate resolves the course from the intent, wires every listener and shows the date row only
 * for courses that are not surface ones. onClick validates the form and hands one CommentParams to
 * SubmitCommentTask. On success the screen returns RESULT_OK. The shared calendar links the date
 * picker, the date label and the submitted take date.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.sns.SnsService;
import app.value.QualifiedName;
import com.norsato.traffic.Course;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

import java.util.Calendar;
import java.util.Date;

public class CourseCommentEditActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener, TextWatcher, View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {

	private RatingBar environmentBar, serviceBar;
	private View changeDateButton;
	private TextView takeDateText;
	private TextView tipsText;
	private EditText contentEdit;
	private Button submitButton;
	private CheckBox feedbackBox;

	/**
	 * Set once in onCreate and read later by SubmitCommentTask on its background thread.
	 */
	SnsService commentService;
	String courseIndex;
	Course course;

	/**
	 * Starts at the current time. onCreateDialog seeds the picker from it, onDateSet writes the
	 * picked day back into it, and onClick sends it as the take date.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_comment_edit);
		initHeader("发布评论", true);

		commentService = (SnsService) getDataSource().getService(SnsService.class);

		Intent intent = getIntent();
		QualifiedName scopedName = (QualifiedName) intent.getSerializableExtra("unite_id");
		// The course must resolve to a non-null entity, because isSurface() is called on it a few
		// lines below.
		course = (Course) dataSource.getEntityById(scopedName);
		courseIndex = intent.getStringExtra("index");

		calendar = Calendar.getInstance();
		environmentBar = (RatingBar) findViewById(R.id.rbEnvironment);
		serviceBar = (RatingBar) findViewById(R.id.rbService);
		environmentBar.setOnRatingBarChangeListener(this);
		serviceBar.setOnRatingBarChangeListener(this);

		// Only some courses ask for the date of the ride
		if (!course.isSurface()) {
			// changeDateButton is assigned only in this branch, so onClick uses its null check to
			// decide whether a take date is sent.
			findViewById(R.id.viewTakeDate).setVisibility(View.VISIBLE);
			changeDateButton = findViewById(R.id.btnChangeTakeDate);
			changeDateButton.setOnClickListener(this);
			takeDateText = (TextView) findViewById(R.id.tvTakeDate);

			takeDateText.setText(AppUtils.formatDate(calendar.getTime()));
		}

		tipsText = (TextView) findViewById(R.id.tvTips);
		contentEdit = (EditText) findViewById(R.id.txtContent);
		submitButton = (Button) findViewById(R.id.btnAppear);
		feedbackBox = (CheckBox) findViewById(R.id.chkFeedback);

		// Matches the 200-character LengthFilter below; onTextChanged keeps the counter current.
		tipsText.setText(String.valueOf("200/200"));
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				200) });
		contentEdit.addTextChangedListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btnAppear == id) {
			// Ratings are whole stars because onRatingChanged snaps them, so the cast loses
			// nothing. Zero means the user has not rated yet.
			int environment = (int) environmentBar.getRating();
			int service = (int) serviceBar.getRating();
			String content = contentEdit.getText().toString().trim();
			if (environment == 0) {
				Toast.makeText(this, "请评价线路环境", Toast.LENGTH_SHORT).show();
			} else if (service == 0) {
				Toast.makeText(this, "请评价线路服务", Toast.LENGTH_SHORT).show();
			} else {
				// Stays null for surface courses, which have no date row.
				Date takeDate = null;
				if (changeDateButton != null) {
					takeDate = calendar.getTime();
					if (takeDate == null) {
						Toast.makeText(this, "请选择乘车日期", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Content is trimmed first, so it needs at least five characters after trimming;
				// "abcd" is rejected and "abcde" is submitted.
				if (content.length() <= 4) {
					Toast.makeText(this, "请输入五个字以上评论内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					new SubmitCommentTask()
							.execute(new CommentParams(environment, service,
									takeDate, content, feedbackBox.isChecked()));
				}
			}
		} else if (R.id.btnChangeTakeDate == id) {
			// Dialog id 1 is the one onCreateDialog builds as a DatePickerDialog.
			showDialog(1);
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		if (1 == dialogId) {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			dialog = new DatePickerDialog(this, this, year, month, day);
		} else {
			dialog = super.onCreateDialog(dialogId);
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		takeDateText.setText(AppUtils.formatDate(calendar.getTime()));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the characters left; for example, 37 typed characters give "163/200".
		tipsText.setText(String.valueOf(String.valueOf(200 - s.length())
				+ "/" + 200));
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Snap user ratings to whole stars
		if (fromUser) {
			// For example, 3.5 becomes 3. This programmatic setRating reports fromUser as false,
			// so the listener does not loop.
			ratingBar.setRating((int) rating);
		}
	}

	/**
	 * Immutable bundle that carries the validated form values into the background task.
	 */
	final class CommentParams {

		final int environmentRating;
		final int serviceRating;
		final Date takeDate;
		final String content;
		final boolean feedback;

		public CommentParams(int environmentRating, int serviceRating,
				Date takeDate, String content, boolean feedback) {
			this.environmentRating = environmentRating;
			this.serviceRating = serviceRating;
			this.takeDate = takeDate;
			this.content = content;
			this.feedback = feedback;
		}
	}

	final class SubmitCommentTask extends LoadingTask<CommentParams, Boolean> {

		public SubmitCommentTask() {
			super(CourseCommentEditActivity.this, "发布中...");
		}

		@Override
		protected Boolean doInBackground(CommentParams... params) {
			// onClick always passes exactly one CommentParams, so only index 0 is read.
			CommentParams commentParams = params[0];
			return commentService.addCourseComment(course, courseIndex,
					commentParams.environmentRating,
					commentParams.serviceRating, commentParams.takeDate,
					commentParams.content, commentParams.feedback);
		}

		@Override
		public final void onSuccess() {
			// Reports success to the calling activity and closes the form.
			setResult(Activity.RESULT_OK);
			finish();
		}

	}
}
