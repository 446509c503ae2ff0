/*
 * Shows one stop of a course, chosen by the "unite_id" and "index" extras, together with a list of
 * Interesting posts about it. The posts are fetched by a background LoadingTask into a shared list
 * field that the adapter reads directly. The screen can open a post editor or a reminder editor.
 * After a successful edit, the posts are reloaded or AwokeService is started. Check-in disables
 * its button, runs a 30-unit location task and, on a fix, saves the point on the data source
 * scheduler. onDestroy cancels the location task if it is still pending.
 */
package com.norsato.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.background.AwokeService;
import com.norsato.geo.GeoPoint;
import com.norsato.location.LocationFix;
import com.norsato.sns.Interesting;
import com.norsato.sns.SnsService;
import com.norsato.system.ZuocheUser;
import app.value.QualifiedName;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseStop;
import com.norsato.traffic.Station;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.app.LocationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StationActivity extends BaseActivity implements View.OnClickListener, LocationTask.LocationCallback {
    /**
     * Stop at stationIndex in the course's station list; every button acts on it.
     */
    private CourseStop station;

    private QualifiedName courseId;
    private int stationIndex = -1;
    private ProgressBar progressBar;
    private Button checkInButton;
    private TextView tipsText;
    private ListView listView;
    /**
     * Fixed at creation as the reference time for the "time ago" labels, so those labels do not
     * advance while the screen stays open.
     */
    private Date createdTime;

    /**
     * Empty until a load succeeds with at least one post. The adapter reads this field directly,
     * so replacing it and calling notifyDataSetChanged is how the list updates.
     */
    private List interestings = Collections.emptyList();
    /**
     * Non-null only while a check-in fix is pending, so onDestroy knows whether to cancel it.
     */
    private LocationTask locationTask;
    private SnsService interestingService;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        this.interestingService = (SnsService) getDataSource().getService(SnsService.class);
        this.createdTime = new Date();
        this.courseId = (QualifiedName) getIntent().getSerializableExtra("unite_id");
        this.stationIndex = getIntent().getIntExtra("index", -1);
        // Both extras must be present, and the index must fall within the course's stations; the
        // course is fetched by id from the data source.
        this.station = (CourseStop) ((Course) getDataSource().getEntityById(this.courseId)).getStations().get(this.stationIndex);

        setContentView(R.layout.station);
        initHeader(this.station.getName(), true);

        this.checkInButton = (Button) findViewById(R.id.btnCheckIn);
        this.checkInButton.setOnClickListener(this);
        this.progressBar = (ProgressBar) findViewById(R.id.pbWait);
        this.tipsText = (TextView) findViewById(R.id.tvTips);
        this.listView = (ListView) findViewById(R.id.lvFind);
        this.listView.setAdapter(new InterestingAdapter());

        findViewById(R.id.btnAppear).setOnClickListener(this);
        findViewById(R.id.btnAwoke).setOnClickListener(this);

        // getView uses this inflater to create list rows.
        this.inflater = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        new LoadInterestingTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAppear: {
                // Request code 1 makes onActivityResult reload the posts after a successful edit.
                if (validateUser()) {
                    Intent intent = new Intent(this, InterestingEditActivity.class);
                    intent.putExtra("reference", this.station.stationRef.getId());
                    startActivityForResult(intent, 1);
                }
                break;
            }

            case R.id.btnAwoke: {
                Intent intent = new Intent(this, AwokeAddActivity.class);
                intent.putExtra("unite_id", this.courseId);
                intent.putExtra("index", this.stationIndex);
                // Request code 2 makes onActivityResult pass the returned course id to
                // AwokeService.
                startActivityForResult(intent, 2);
                break;
            }

            case R.id.btnCheckIn: {
                Course course = this.station.course;
                ZuocheUser user = userSession.getUser();
                // An inactive course is activated and flushed only for a user with password login;
                // the check-in itself proceeds either way.
                if (!course.isActive() && null != user && user.hasPasswordLogin()) {
                    course.activate();
                    course.flush();
                }
                checkIn();
                break;
            }
        }
    }

    /**
     * 报站：开始定位
     */
    private void checkIn() {
        // The button stays disabled and the progress bar visible until onFoundLocation, so two
        // fixes cannot run at once.
        this.checkInButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // 开启后台定位
        Toast.makeText(this, "等待定位", Toast.LENGTH_LONG).show();
        this.locationTask = new LocationTask(getZuocheApplication().getLocationProvider(), this);
        this.locationTask.setDuration(30);
        this.locationTask.execute();
    }

    /**
     * 定位结束，在后台保存站点位置
     */
    @Override
    public void onFoundLocation(LocationFix location) {
        // Clearing the reference stops onDestroy from cancelling a finished task; views are
        // touched only if the activity is not yet destroyed.
        this.locationTask = null;
        if (!isDestroyed()) {
            this.checkInButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }

        // The thank-you toast shows even when the fix failed; only a non-null fix is saved.
        Toast.makeText(this, "感谢报站", Toast.LENGTH_LONG).show();
        if (null != location) {
            // Saving runs on the data source scheduler rather than in this callback.
            getDataSource().getScheduler().execute(new CheckInRunnable(GeoPoint.create(location.longitude, location.latitude)));
        }
    }

    /**
     * Holds one fix; at run time it resolves the Station from the stop, skips when there is none,
     * and saves the point against the stop's course.
     */
    final class CheckInRunnable implements Runnable {
        private GeoPoint location;

        public CheckInRunnable(GeoPoint location) {
            this.location = location;
        }

        @Override
        public final void run() {
            Station station = StationActivity.this.station.getStation();
            if (null != station) {
                station.saveLocation(StationActivity.this.station.course, this.location);
            }
        }
    }

    /**
     * 子界面返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    new LoadInterestingTask().execute();
                }
                break;

            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    ArrayList<String> ids = new ArrayList<String>(1);
                    // One-element list holding the id from the returned "unite_id", sent to
                    // AwokeService with option 1.
                    ids.add(((QualifiedName) intent.getSerializableExtra("unite_id")).getId());
                    Intent willIntent = new Intent(this, AwokeService.class);
                    willIntent.putStringArrayListExtra("unite_ids", ids);
                    willIntent.putExtra("option", 1);
                    startService(willIntent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (null != this.locationTask) {
            this.locationTask.cancel();
            this.locationTask = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the posts for the stop's station reference off the main thread; doInBackground
     * returns true exactly when the list is non-null.
     */
    final class LoadInterestingTask extends LoadingTask<Object, Void> {
        private List interestings;

        public LoadInterestingTask() {
            super(StationActivity.this, "加载中...");
        }

        @Override
        protected final Boolean doInBackground(Object... objects) {
            this.interestings = interestingService.listInteresting(station.stationRef.getId());
            return null != this.interestings ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        @Override
        protected final void onSuccess() {
            // Only a non-empty result replaces the shown list and hides the tips text; an empty
            // result leaves both unchanged.
            if (this.interestings.size() > 0) {
                StationActivity.this.interestings = this.interestings;
                ((InterestingAdapter) StationActivity.this.listView.getAdapter()).notifyDataSetChanged();
                StationActivity.this.tipsText.setVisibility(View.GONE);
            }
        }
    }

    final class InterestingAdapter extends BaseAdapter {

        /**
         * Caches a row's child views in its tag so recycled rows skip findViewById.
         */
        private final class ViewHolder {
            TextView titleView;
            TextView contentView;
            ImageView userIconView;
            TextView dateView;
            ImageView photoView;
        }

        @Override
        public final int getCount() {
            return interestings.size();
        }

        @Override
        public final Interesting getItem(int i) {
            return (Interesting) interestings.get(i);
        }

        @Override
        public final long getItemId(int i) {
            // The item id is just the position.
            return (long) i;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A null view means a fresh row must be inflated; otherwise the recycled row's holder
            // is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.station_interesting_item, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) view.findViewById(R.id.ivPhoto);
                holder.contentView = (TextView) view.findViewById(R.id.tvContent);
                holder.userIconView = (ImageView) view.findViewById(R.id.ivUserIcon);
                holder.dateView = (TextView) view.findViewById(R.id.tvDate);
                holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Interesting interesting = getItem(position);

            // The author name is followed by a grey HTML fragment, which Html.fromHtml renders as
            // styled text.
            String desc = interesting.getAuthorName() + "    <font color='#777777'>发现了：</font>";
            holder.titleView.setText(Html.fromHtml(desc));

            // The avatar and the photo are loaded on every bind of the row.
            Bitmap iconBitmap = interesting.loadAvatar();
            holder.userIconView.setImageBitmap(iconBitmap);

            // 这是当前的图片
            Bitmap bitmap = interesting.loadImage();
            holder.photoView.setImageBitmap(bitmap);

            holder.contentView.setText(interesting.getContent());
            // Shown relative to createdTime, not the current time.
            holder.dateView.setText(AppUtils.formatTimeAgo(interesting.getAppearDate(), createdTime));

            return view;
        }

    }

}
