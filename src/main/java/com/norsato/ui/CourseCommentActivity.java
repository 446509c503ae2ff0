/*
 * Shows the comments for one line, and for an optional station index, loaded off the UI thread by
 * LoadCommentsTask on create and on each refresh click. The task replaces the comment list and
 * notifies the adapter, and the tips view shows only when the list is empty. The line is loaded in
 * onCreate from the "unite_id" key and, with the index, is passed both to the service and to the
 * edit screen. resumeTime, set on each onResume, is the reference point for the relative dates in
 * every row.
 */
package com.norsato.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.sns.SnsService;
import com.norsato.sns.CourseComment;
import com.norsato.traffic.Course;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.app.AppUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 线路评论界面
 */
public class CourseCommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up in onCreate; supplies the comment list.
     */
    private SnsService commentService;
    // 目标线路,站点,不一定有相关评论
    private Course course;
    /**
     * Optional station index from the intent, null when not passed, forwarded as is to the service
     * and the edit screen.
     */
    private String index;
    // 界面布局填充器
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Time of the latest onResume; row dates are shown relative to it, not to the current time.
     */
    private Date resumeTime;
    private TextView tipsView;
    private ListView commentList;
    // 评论列表
    private List comments = Collections.emptyList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.course_comment);
        // header bar
        initHeader("线路评论", true);
        commentService = (SnsService) getDataSource().getService(
                SnsService.class);
        // 目标线路
        app.value.QualifiedName uniteId = (app.value.QualifiedName) getIntent()
                .getSerializableExtra("unite_id");
        // Loaded on the UI thread before the list is built; the load task and the publish button
        // both need it.
        course = (Course) getDataSource().getEntityById(uniteId);
        index = getIntent().getStringExtra("index");
        resources = getResources();
        inflater = getLayoutInflater();
        // 评论列表
        commentList = (ListView) findViewById(R.id.lvComment);
        // The adapter starts on the empty list and reads comments on each call, so replacing the
        // field and notifying refreshes it.
        commentList.setAdapter(new CommentAdapter());
        tipsView = (TextView) findViewById(R.id.tvTips);
        // 发表评论
        findViewById(R.id.btnAppear).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        // 加载
        new LoadCommentsTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = new Date();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 发表评论
        if (R.id.btnAppear == id) {
            // Only users that pass validateUser reach the edit screen.
            if (validateUser()) {
                Intent intent = new Intent(this,
                        CourseCommentEditActivity.class);
                intent.putExtra("unite_id", course.getKey());
                intent.putExtra("index", index);
                startActivity(intent);
            }
        }
        // 刷新
        else if (R.id.btnRefresh == id) {
            // Each refresh click starts a new load task.
            new LoadCommentsTask().execute();
        }
    }

    // 载入评论任务
    private final class LoadCommentsTask extends
            LoadingTask<Void, Void> {
        private CourseCommentActivity activity = CourseCommentActivity.this;
        private List results;

        public LoadCommentsTask() {
            super(CourseCommentActivity.this, "更新中...");
        }

        protected Boolean doInBackground(final Void... params) {
            // Runs off the UI thread; a null result means failure, while an empty list is a
            // success with no comments.
            results = activity.commentService
                    .listCourseComments(activity.course, activity.index);
            return results != null ? Boolean.valueOf(true) : Boolean
                    .valueOf(false);
        }

        protected void onSuccess() {
            // Replaces the list, shows the tips view only when it is empty, then redraws the rows.
            activity.comments = results;
            if (results.size() > 0) {
                activity.tipsView.setVisibility(View.GONE);
            } else {
                activity.tipsView.setVisibility(View.VISIBLE);
            }
            ((BaseAdapter) activity.commentList.getAdapter())
                    .notifyDataSetChanged();
        }
    }

    // 评论列表适配
    private final class CommentAdapter extends BaseAdapter {
        private CourseCommentActivity activity = CourseCommentActivity.this;
        /**
         * The color and star image are read once per adapter and shared by every row.
         */
        private int textColor = resources.getColor(R.color.text_gray);
        private Drawable starDrawable = resources
                .getDrawable(R.drawable.icon_star_selected);

        CommentAdapter() {
            // An ImageSpan draws with the drawable's bounds, so they are set once to its intrinsic
            // size.
            starDrawable.setBounds(0, 0, starDrawable.getIntrinsicWidth(),
                    starDrawable.getIntrinsicHeight());
        }

        // 数据个数
        public int getCount() {
            return activity.comments.size();
        }

        // 某条数据
        public CourseComment getItem(int pos) {
            return (CourseComment) activity.comments.get(pos);
        }

        // 数据ID
        public long getItemId(int pos) {
            return pos;
        }

        // 显示界面
        public View getView(int pos, View v, ViewGroup parent) {
            CommentViewHolder holder;
            if (v != null) {
                // Recycled rows carry their holder in the tag; new rows are inflated and their
                // views cached.
                holder = (CommentViewHolder) v.getTag();
            } else {
                v = activity.inflater.inflate(R.layout.course_comment_item,
                        parent, false);
                holder = activity.new CommentViewHolder();
                holder.avatarView = (ImageView) v
                        .findViewById(R.id.comment_user_icon);
                holder.usernameView = (TextView) v
                        .findViewById(R.id.comment_username);
                holder.takeDateView = (TextView) v
                        .findViewById(R.id.comment_take_date);
                holder.environmentView = (TextView) v
                        .findViewById(R.id.comment_environment);
                holder.serviceView = (TextView) v
                        .findViewById(R.id.comment_service);
                holder.contentView = (TextView) v
                        .findViewById(R.id.comment_content);
                holder.dateView = (TextView) v
                        .findViewById(R.id.comment_date);

                v.setTag(holder);
            }

            // 用户头像
            CourseComment item = getItem(pos);
            holder.avatarView.setImageBitmap(item.loadAvatar());
            holder.avatarView.setTag(item.getAuthorId());

            // 用户名称
            holder.usernameView.setText(item.getAuthorId());
            // 评论内容
            holder.contentView.setText(AppUtils.toText(item.getContent()));
            // Age is measured against resumeTime, so every row uses the same reference point.
            holder.dateView.setText(AppUtils.formatTimeAgo(item.getCreateDate(), activity.resumeTime));
            // 扩展的信息

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // 时间
            if (item.getTakeDate() != null) {
                ssb.append("乘车时间 ");
                ssb.append(AppUtils.formatDate(item.getTakeDate()));
                // The color starts at offset 5, just after "乘车时间 " (four characters and a space),
                // so only the date is gray.
                ssb.setSpan(new ForegroundColorSpan(this.textColor), 5,
                        ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.takeDateView.setText(ssb);
                holder.takeDateView.setVisibility(View.VISIBLE);
            } else {
                holder.takeDateView.setVisibility(View.GONE);
            }

            // 环境
            ssb.clear();
            // The builder is cleared and reused. "环境 " is 3 characters, so star i covers position
            // 3 + i: with 2 points the text is "环境 SS" and the stars cover offsets 3-4 and 4-5.
            ssb.append("环境 ");
            for (int i = 0; i < item.getEnvironment(); i++) {
                ssb.append('S');
                ImageSpan span = new ImageSpan(starDrawable,
                        ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(span, 3 + i, 4 + i,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.environmentView.setText(ssb);

            // 服务
            ssb.clear();
            ssb.append("服务 ");
            // The service line draws one star per service point, using the same offsets as the environment
            // line ("服务 " is also 3 characters).
            for (int i = 0; i < item.getService(); i++) {
                ssb.append('S');
                ImageSpan span = new ImageSpan(starDrawable,
                        ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(span, 3 + i, 4 + i,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.serviceView.setText(ssb);

            return v;
        }
    }

    // 评论视图缓存
    private final class CommentViewHolder {
        ImageView avatarView;
        TextView usernameView;
        TextView contentView;
        TextView dateView;
        TextView takeDateView;
        TextView environmentView;
        TextView serviceView;
    }
}
