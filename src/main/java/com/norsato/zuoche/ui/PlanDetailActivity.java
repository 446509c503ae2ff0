/*
 * Shows the details of one transit plan that arrives as JSON in the launching intent. onCreate
 * parses the plan and its legs, fills the header, builds a row of mode chips and a time, walk and
 * fare summary, and then starts CourseLoadTask2 with the legs that have a first category.
 * showSegments turns the same leg list into a vertical timeline of start, ride, walk, taxi,
 * transfer and destination rows, using getStationsBetween and applyLineColor for ride legs.
 * onClick handles back navigation, the first-run guide, drop-off reminders kept in
 * TrafficRepository and announced through local broadcasts, sharing, feedback and collecting. The
 * plan and segments fields set in onCreate are the state that the click, reminder and timeline
 * code reads.
 */
package com.norsato.zuoche.ui;

import com.norsato.util.StringUtils;
import app.cache.core.CodecUtil;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.myview.FlowLayout;
import com.norsato.zuoche.dialog.ShareDialog;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.Span;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.PlanCategory;
import com.norsato.zuoche.traffic.Station2;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.BaseActivity;
import app.value.QualifiedName;
import com.umeng.analytics.MobclickAgent;
import app.common.text.util.CacheKeyUtils;
import com.tencent.connect.common.UIListenerManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 方案详情页
 */
@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class PlanDetailActivity extends BaseActivity implements View.OnClickListener {

    // The reluctant group keeps each marked run separate, so two markers on one line give two
    // matches instead of one span that covers the text between them.
    private static Pattern highlightPattern = Pattern
            .compile("<C>(.*?)</C>", Pattern.CASE_INSENSITIVE);
    // Strips any tag whose name is one character other than uppercase C, or two to four
    // characters. As a result only the <C> and </C> markers survive for highlightPattern, while a
    // lowercase <c> is removed.
    private static String tagStripRegex = "</?([a-zABD-Z0-9]|[a-zA-Z0-9]{2,4})>";
    // for share
    public static String appId = "YOUR_QQ_APP_ID";
    // Receives the timeline rows from showSegments in order: the start row, the rows for each leg,
    // and then the destination row.
    ViewGroup segmentContainer;
    // Parsed from the "extra_value" extra in onCreate. When it is null, a data-error toast is
    // shown and the data view is hidden. The collect button mutates and flushes this object.
    ZcPlan plan;
    // Raw list of Leg parsed from plan.getViaName() in onCreate. Entries may be null, and the
    // loops in showSegments and onCreate skip those. It is also read when reminders are first
    // created.
    List segments;

    int pendingState = 1;
    int selectedState = 0;
    private View headerView3;
    private ImageView backButton4;

    private ImageView awokeIcon;
    private TextView topInfoText;
    private TextView startText;
    private TextView endText;
    private View dataView;
    private View awokeView;
    private View collectView;
    private View shareView;
    private View correctingView;
    private ImageView collectIcon;
    private TextView collectText;
    private ImageView shareIcon;
    private ImageView correctingIcon;
    private FlowLayout flowLayout;
    private View newFirstView;
    // Assigned only in onCreate, and only when the plan parsed. The reminder toggle uses it to
    // broadcast the add and delete lists.
    LocalBroadcastManager localBroadcastManager;

    final SpannableStringBuilder highlightText(String content) {

        content = content.replaceAll(tagStripRegex, "");
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Matcher matcher = highlightPattern.matcher(content);
        int end = 0;
        while (matcher.find()) {
            // Copies the plain text between the previous match end and this match start. On the
            // first match this starts at index 0.
            String t = content.substring(end, matcher.start());
            sb.append(t);
            end = matcher.end();
            if (matcher.groupCount() > 0) {
                t = matcher.group(1);
                sb.append(t);
                int color = getResources().getColor(R.color.main_color_blue);
                ForegroundColorSpan sp = new ForegroundColorSpan(color);
                // The span covers exactly the characters just appended, so it is measured back
                // from the current builder length. EXCLUSIVE_EXCLUSIVE stops the span from growing
                // when later text is appended.
                sb.setSpan(sp, sb.length() - t.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Appends the tail after the last match, or the whole stripped text when nothing matched.
        sb.append(content.substring(end));
        return sb;
    }

    /**
     * 按方案的各段依次生成详情视图：起点、乘车段、步行/打的、换乘及终点。
     */
    static void showSegments(PlanDetailActivity activity) {
        // With an empty or missing leg list nothing is added at all, not even the start and
        // destination rows.
        if (!StringUtils.isEmpty(activity.segments)) {
            ViewGroup startArea = (ViewGroup) activity.getLayoutInflater()
                    .inflate(R.layout.plandetial_view_start, activity.segmentContainer, false);
            ((TextView) startArea.findViewById(R.id.plandetail_msg_start_tv)).setText(activity.plan.getStartName());
            activity.segmentContainer.addView(startArea);
            for (int i = 0; i < activity.segments.size(); i++) {
                Leg leg = (Leg) activity.segments.get(i);
                if (leg == null) {
                    continue;
                }
                // A leg whose egress id matches MODE_CODE_0 is a ride when its via list is not the
                // literal "[]", and a walk when it is. The checks for MODE_CODE_1, 2 and 3 below
                // are separate ifs rather than else branches.
                if (Leg.MODE_CODE_0.id == leg.getEgressId()) {
                    if (!leg.getVia().equals("[]")) {
                        // 乘车段
                        CourseViewHolder holder = new CourseViewHolder(activity, null);
                        ViewGroup area = (ViewGroup) activity.getLayoutInflater()
                                .inflate(R.layout.plandetail_view_course_item, activity.segmentContainer, false);
                        holder.modeIcon = (ImageView) area.findViewById(R.id.plandetail_view_other_item_img);
                        holder.lineNameText = (TextView) area.findViewById(R.id.plandetail_view_other_item_tv);
                        holder.startText = (TextView) area.findViewById(R.id.plandetail_view_course_item_start_tv);
                        holder.startIcon = (ImageView) area.findViewById(R.id.plandetail_view_course_item_start_img);
                        holder.directionText = (TextView) area.findViewById(R.id.plandetail_view_course_item_direct);
                        holder.lineView = area.findViewById(R.id.plandetail_view_course_item_viewline);
                        holder.courseText = (TextView) area.findViewById(R.id.plandetail_view_course_item_course);
                        holder.countText = (TextView) area.findViewById(R.id.plandetail_view_course_item_count);
                        holder.optionView = area.findViewById(R.id.plandetail_view_course_view_option);
                        holder.optionText = (TextView) area.findViewById(R.id.plandetail_view_course_option);
                        holder.optionIcon = (ImageView) area.findViewById(R.id.plandetail_view_course_option_icon);
                        holder.stationsGroup = (ViewGroup) area.findViewById(R.id.plandetail_view_course_stations);
                        holder.destIcon = (ImageView) area.findViewById(R.id.plandetail_view_course_item_dest_img);
                        holder.destText = (TextView) area.findViewById(R.id.plandetail_view_course_item_dest_tv);
                        holder.stationsDetailText = (TextView) area.findViewById(R.id.plandetail_view_course_stations_detail);
                        holder.ticketText = (TextView) area.findViewById(R.id.plandetail_view_course_view_ticket);
                        holder.timeView = area.findViewById(R.id.show_course_time);
                        holder.timeStartText = (TextView) area.findViewById(R.id.show_course_time_start);
                        holder.timeDestText = (TextView) area.findViewById(R.id.show_course_time_dest);
                        holder.timeStartView = area.findViewById(R.id.show_course_time_vstart);
                        holder.timeDestView = area.findViewById(R.id.show_course_time_vdest);
                        // Tapping the route names opens route choice for this leg and updates the
                        // same holder.
                        holder.courseText.setOnClickListener(new RouteChooseListener(activity, leg, holder));
                        // Each ride row starts collapsed: the intermediate stations and the detail
                        // link stay hidden until the expand control is tapped.
                        holder.optionText.setText("展开");
                        activity.hideViews(holder.stationsGroup, holder.stationsDetailText);
                        holder.optionIcon.setImageResource(R.drawable.arrow_down_blue);
                        holder.optionView.setOnClickListener(new PlanItemExpandListener(activity, holder));
                        holder.stationsDetailText.setOnClickListener(new PlanCourseClickListener(activity, leg));
                        holder.ticketText.setOnClickListener(new PlanBookingClickListener(activity, leg));
                        // The row's start label is the suffix of leg.getStart(), and its end label
                        // is the suffix of leg.getStartCode().
                        String startName = QualifiedName.valueOf(leg.getStart()).getSuffix();
                        String endName = QualifiedName.valueOf(leg.getStartCode()).getSuffix();
                        holder.startText.setText(startName);
                        holder.destText.setText(endName);
                        int res;
                        // Picks the small icon from getMode(). Only the taxi case tests
                        // getModeId() instead. Any mode not listed falls back to the bus icon.
                        if (1 == leg.getMode() || 3 == leg.getMode()) {
                            res = R.drawable.bus_small;
                        } else if (2 == leg.getMode()) {
                            res = R.drawable.metro_small;
                        } else if (64 == leg.getMode()) {
                            res = R.drawable.train_small;
                        } else if (16 == leg.getMode()) {
                            res = R.drawable.bbus_small;
                        } else if (32 == leg.getMode()) {
                            res = R.drawable.plane_small;
                        } else if (48 == leg.getMode() || 80 == leg.getMode()) {
                            res = R.drawable.ship_small;
                        } else if (5 == leg.getModeId()) {
                            res = R.drawable.taxi_small;
                        } else {
                            res = R.drawable.bus_small;
                        }
                        holder.modeIcon.setImageResource(res);
                        String via = leg.getVia();
                        // The leg's via string is parsed into the categories that serve this stop
                        // pair. Their label suffixes become the route text.
                        List categories = CacheKeyUtils.parseList(activity.appComponent, PlanCategory.class, via);
                        StringBuilder names = new StringBuilder();
                        // For modes other than the four fixed ones, the label suffixes are joined
                        // with "/" and the first one also becomes the line name. For example,
                        // suffixes "12" and "K12" give route text "12/K12" and line name "12". The
                        // four fixed modes leave the route text empty and show a fixed line name
                        // instead.
                        if (leg.getModeId() != Leg.MODE_CODE_80.id
                                && leg.getModeId() != Leg.MODE_CODE_16.id
                                && leg.getModeId() != Leg.MODE_CODE_32.id
                                && leg.getModeId() != Leg.MODE_CODE_64.id) {
                            if (!StringUtils.isEmpty(categories)) {
                                for (int k = 0; k < categories.size(); k++) {
                                    names.append(QualifiedName.valueOf(((PlanCategory) categories.get(k))
                                            .getLabel()).getSuffix());
                                    if (k != categories.size() - 1) {
                                        names.append("/");
                                    }
                                    if (k == 0) {
                                        holder.lineNameText.setText(QualifiedName.valueOf(((PlanCategory) categories.get(k))
                                                .getLabel()).getSuffix());
                                    }
                                }
                            }
                        } else if (leg.getModeId() == Leg.MODE_CODE_80.id) {
                            holder.lineNameText.setText("轮渡");
                        } else if (leg.getModeId() == Leg.MODE_CODE_16.id) {
                            holder.lineNameText.setText("长途汽车");
                        } else if (leg.getModeId() == Leg.MODE_CODE_32.id) {
                            holder.lineNameText.setText("飞机");
                        } else if (leg.getModeId() == Leg.MODE_CODE_64.id) {
                            holder.lineNameText.setText("火车");
                        }
                        // An empty route text, which is the case for the four fixed modes, hides
                        // the tappable route line.
                        if (CodecUtil.isNullOrEmpty(names.toString())) {
                            activity.hideViews(holder.courseText);
                        } else {
                            activity.showViews(holder.courseText);
                            holder.courseText.setText(names.toString());
                        }
                        activity.applyLineColor(leg, holder.startIcon, holder.lineView, holder.destIcon);
                        // Without a course, the ticket link, the expander, the stop count, the
                        // direction and both time parts are hidden. The stations group keeps the
                        // hidden state it was given above.
                        if (leg.getCourse() != null) {
                            Course course = leg.getCourse();
                            ArrayList schedules = course.getCachedRoutes();
                            // When the first cached route has a name, the ticket link replaces the
                            // expander. With no cached routes, neither view is toggled here.
                            if (schedules.size() > 0) {
                                if (!CodecUtil.isNullOrEmpty(((Span) schedules.get(0)).getName())) {
                                    activity.hideViews(holder.optionView);
                                    activity.showViews(holder.ticketText);
                                } else {
                                    activity.showViews(holder.optionView);
                                    activity.hideViews(holder.ticketText);
                                }
                            }
                            // The leg's note and headsign bound the ride on the course. For
                            // example, a course with stations A to F, a note on B and a headsign
                            // on E gives [B, C, D, E].
                            List stations = activity.getStationsBetween(course, leg.getNote(), leg.getHeadsign());
                            // The stop count excludes the boarding station. [B, C, D, E] gives 3,
                            // shown as "坐3站". A count of 1 or less, including -1 when the boarding
                            // station is not found, hides the label.
                            int count = stations.size() - 1;
                            if (count > 1) {
                                activity.showViews(holder.countText);
                                holder.countText.setText("坐" + count + "站");
                            } else {
                                activity.hideViews(holder.countText);
                            }
                            // The direction is named after the last station of the whole course,
                            // not after the end of the ride.
                            holder.directionText.setText(CacheKeyUtils.builder("开往")
                                    .append(course.getStation(course.getStations().size() - 1).getName()).append("方向")
                                    .toString());
                            // Cleared first so the group holds only this leg's stations. Only the
                            // stations strictly between boarding and alighting are listed, so [B,
                            // C, D, E] inflates C and D.
                            holder.stationsGroup.removeAllViews();
                            if (stations.size() > 2) {
                                for (int k = 1; k < stations.size() - 1; k++) {
                                    TextView tv = (TextView) activity.getLayoutInflater()
                                            .inflate(R.layout.plandetail_course_item_content, holder.stationsGroup, false);
                                    tv.setText(((Station2) stations.get(k)).getName());
                                    holder.stationsGroup.addView(tv);
                                }
                            } else {
                                // With two stations or fewer there is nothing to expand, so both
                                // the group and its detail link are hidden.
                                activity.hideViews(holder.stationsGroup, holder.stationsDetailText);
                            }
                            activity.showViews(holder.timeStartText, holder.timeDestText);
                            // First and last departure times are shown only for course types other
                            // than train, flight, ferry, inland_liner and ocean_liner. Those types
                            // hide the whole time block.
                            if (!"train".equals(course.getType()) && !"flight".equals(course.getType())
                                    && !"ferry".equals(course.getType()) && !"inland_liner".equals(course.getType())
                                    && !"ocean_liner".equals(course.getType())) {
                                // 首末班时间
                                if (CodecUtil.isNullOrEmpty(AppUtils.formatClock(course.getFirstTime()))) {
                                    activity.hideViews(holder.timeStartView);
                                } else {
                                    activity.showViews(holder.timeStartView);
                                    holder.timeStartText.setText(AppUtils.formatClock(course.getFirstTime()));
                                }
                                if (CodecUtil.isNullOrEmpty(AppUtils.formatClock(course.getLastTime()))) {
                                    activity.hideViews(holder.timeDestView);
                                } else {
                                    activity.showViews(holder.timeDestView);
                                    holder.timeDestText.setText(AppUtils.formatClock(course.getLastTime()));
                                }
                                // The time block is hidden only when both the first and last time
                                // parts were left not visible by the calls above.
                                if (holder.timeStartView.getVisibility() != View.VISIBLE
                                        && holder.timeDestView.getVisibility() != View.VISIBLE) {
                                    activity.hideViews(holder.timeView);
                                } else {
                                    activity.showViews(holder.timeView);
                                }
                            } else {
                                activity.hideViews(holder.timeView);
                            }
                        } else {
                            activity.hideViews(holder.ticketText, holder.optionView, holder.countText,
                                    holder.directionText, holder.timeStartView, holder.timeDestView);
                        }
                        // Adds the ride row to the container after the leg's optional rows,
                        // keeping the timeline in leg order.
                        activity.segmentContainer.addView(area);
                    } else {
                        // 步行段
                        ViewGroup area = (ViewGroup) activity.getLayoutInflater()
                                .inflate(R.layout.plandetail_view_other_item, activity.segmentContainer, false);
                        ImageView img = (ImageView) area.findViewById(R.id.plandetail_view_other_item_img);
                        TextView info = (TextView) area.findViewById(R.id.plandetail_view_other_info);
                        ImageView mapIcon = (ImageView) area.findViewById(R.id.plandetail_view_other_item_map);
                        // Walk rows always show the walking icon and the map link. The link opens
                        // this leg's stop through PlanStopClickListener.
                        img.setBackgroundResource(R.drawable.line_walking);
                        View mapView = area.findViewById(R.id.plandetail_view_other_item_mapview);
                        activity.showViews(mapIcon);
                        mapView.setOnClickListener(new PlanStopClickListener(activity, leg));
                        StringBuilder text = new StringBuilder();
                        String description = leg.getEndName();
                        int distance = leg.getDistance();
                        // The label depends on which parts exist. A description with a distance of
                        // 350 gives the description followed by "步行约350米". A distance alone gives
                        // "步行约350米". A description alone gives just the description. Neither gives
                        // "步行".
                        if (!CodecUtil.isNullOrEmpty(description) && distance != 0) {
                            text.append(description);
                            text.append("步行约");
                            text.append(CodecUtil.toString(Integer.valueOf(distance)) + "米");
                        } else if (!CodecUtil.isNullOrEmpty(description)) {
                            text.append(description);
                        } else if (distance != 0) {
                            text.append("步行约");
                            text.append(CodecUtil.toString(Integer.valueOf(distance)) + "米");
                        } else {
                            text.append("步行");
                        }
                        info.setText(text.toString());
                        activity.segmentContainer.addView(area);
                    }
                }
                // A positive distance means walk, with taxi offered as an option, and the map link
                // is shown. A distance of zero or less shows only the taxi text and icon and hides
                // the map link.
                if (Leg.MODE_CODE_1.id == leg.getEgressId()) {
                    ViewGroup area = (ViewGroup) activity.getLayoutInflater()
                            .inflate(R.layout.plandetail_view_other_item, activity.segmentContainer, false);
                    ImageView img = (ImageView) area.findViewById(R.id.plandetail_view_other_item_img);
                    TextView info = (TextView) area.findViewById(R.id.plandetail_view_other_info);
                    ImageView mapIcon = (ImageView) area.findViewById(R.id.plandetail_view_other_item_map);
                    area.findViewById(R.id.plandetail_view_other_item_mapview)
                            .setOnClickListener(new PlanStopClickListener(activity, leg));
                    StringBuilder text = new StringBuilder();
                    if (leg.getDistance() > 0) {
                        text.append("走约");
                        text.append(CodecUtil.toString(Integer.valueOf(leg.getDistance())));
                        text.append("米");
                        text.append("(或打的)");
                        img.setBackgroundResource(R.drawable.line_walking);
                        activity.showViews(mapIcon);
                    } else {
                        text.append("打的");
                        img.setBackgroundResource(R.drawable.taxi_small);
                        activity.hideViews(mapIcon);
                    }
                    info.setText(text.toString());
                    activity.segmentContainer.addView(area);
                }
                // Adds a short "再到" row with a map link for this leg.
                if (Leg.MODE_CODE_2.id == leg.getEgressId()) {
                    ViewGroup area = (ViewGroup) activity.getLayoutInflater()
                            .inflate(R.layout.plandetail_view_other_item, activity.segmentContainer, false);
                    ImageView img = (ImageView) area.findViewById(R.id.plandetail_view_other_item_img);
                    TextView info = (TextView) area.findViewById(R.id.plandetail_view_other_info);
                    ImageView mapIcon = (ImageView) area.findViewById(R.id.plandetail_view_other_item_map);
                    img.setBackgroundResource(R.drawable.line_walking);
                    View mapView = area.findViewById(R.id.plandetail_view_other_item_mapview);
                    activity.showViews(mapIcon);
                    mapView.setOnClickListener(new PlanStopClickListener(activity, leg));
                    info.setText("再到");
                    activity.segmentContainer.addView(area);
                }
                // Transfer rows have no map link.
                if (Leg.MODE_CODE_3.id == leg.getEgressId()) {
                    ViewGroup area = (ViewGroup) activity.getLayoutInflater()
                            .inflate(R.layout.plandetail_view_other_item, activity.segmentContainer, false);
                    ImageView img = (ImageView) area.findViewById(R.id.plandetail_view_other_item_img);
                    TextView info = (TextView) area.findViewById(R.id.plandetail_view_other_info);
                    ImageView mapIcon = (ImageView) area.findViewById(R.id.plandetail_view_other_item_map);
                    img.setBackgroundResource(R.drawable.line_change);
                    activity.hideViews(mapIcon);
                    info.setText("换乘");
                    activity.segmentContainer.addView(area);
                }
            }
            // The destination row is appended only after every leg has been handled, so it always
            // closes the timeline.
            ViewGroup destArea = (ViewGroup) activity.getLayoutInflater()
                    .inflate(R.layout.plandetial_view_dest, activity.segmentContainer, false);
            ((TextView) destArea.findViewById(R.id.plandetail_msg_dest_tv)).setText(activity.plan.getDestination());
            activity.segmentContainer.addView(destArea);
        }
    }

    // Builds the message sent with feedback: the class name, start, destination and plan content
    // joined as "PlanDetailActivity->start->dest:content". Only the class name is used when no
    // plan has loaded.
    public String describe() {
        if (plan != null) {
            String b = plan.getStartName();
            String c = plan.getDestination();
            return PlanDetailActivity.class.getSimpleName() + "->" + b + "->" + c + ":" + plan.getContent();
        } else {
            return PlanDetailActivity.class.getSimpleName();
        }
    }

    // Only one fixed request code is forwarded, to the share SDK's listener manager together with
    // tencentListener, so share results reach PlanShareListener. Other results are ignored.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10103) {
            IUiListener listener = tencentListener;
            ZuocheApplication.LOG.info("openSDK_LOG.Tencent " +
                    new StringBuilder().append("onActivityResultData() reqcode = ").append(requestCode)
                            .append(", resultcode = ").append(resultCode).append(", data = null ? ")
                            .append(data == null).append(", listener = null ? ").append(listener == null)
                            .toString());
            UIListenerManager.getInstance().onActivityResult(requestCode, resultCode, data, listener);
        }
    }

    // Starts WalkRouteTask with the leg's note and headsign, the same pair that getStationsBetween
    // uses as station bounds. A null leg does nothing.
    void loadRouteDetail(Leg leg) {
        if (leg != null) {
            String via = leg.getNote();
            String ll = leg.getHeadsign();
            new WalkRouteTask(this, this).execute(new String[]{via, ll});
        }
    }

    // Created once in onCreate from appId and the application context.
    public Tencent tencentApi;

    @Override
    public void onClick(View arg0) {
        if (arg0 == backButton4) {// 点击返回按钮
            // Back navigation runs first. The refresh then runs on a new thread, only for a normal
            // user, so it does not block the UI thread.
            onBackPressed();
            if (isNormalUser()) {
                new Thread(new PlanRefreshRunnable(PlanDetailActivity.this)).start();
            }
        } else if (arg0 == newFirstView) {
            // The guide is hidden and a fade-out animation is started on it in the same tap.
            hideViews(newFirstView);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            newFirstView.startAnimation(anim);

        } else if (arg0 == correctingView) {        //点击纠错按钮
            // Opens feedback with describe() as the prefilled message, so the plan's start,
            // destination and content go with it.
            Intent intent = new Intent(this, UserFeedBackActivity.class);
            intent.putExtra("message", describe());
            startActivity(intent);
        } else if (arg0 == awokeView) {
            // 下车提醒
            TrafficRepository repo = (TrafficRepository) trafficService;
            // The plan's reminders are grouped under the escaped id of its key, and the same
            // lookup is used in onCreate and onAwokeConfirmed. The icon's selected state decides
            // whether this tap turns them off or on.
            List q = repo.findAwokesByGroup(plan.getKey().getEscapedId());
            if (awokeIcon.isSelected()) {
                awokeIcon.setSelected(false);
                // Turning off: the current reminders are sent as JSON in a "delete_awokes_list"
                // broadcast, and the list is then saved back through the repository.
                String jsonList = JsonNode.toJsonList(q, appComponent.getEventBus().find(Awoke.class));
                Intent intent = new Intent();
                intent.setAction("delete_awokes_list");
                intent.putExtra("delete_awokes_list", jsonList);
                localBroadcastManager.sendBroadcast(intent);
                repo.saveAwokes(q);
                showToast("下车提醒已关闭");
            } else {
                awokeIcon.setSelected(true);
                // Turning on with no stored reminders: the headsign of each ride leg, with walks
                // skipped, is collected, and AwokeReminderTask creates the reminders. When no ride
                // leg exists, no task starts, but the icon stays selected.
                if (StringUtils.isEmpty(q)) {
                    MobclickAgent.onEvent(this, "event_awoke");
                    List stations = new ArrayList();
                    for (Leg leg : (List<Leg>) segments) {
                        // 步行不提醒
                        if (Leg.MODE_CODE_0.id == leg.getEgressId()) {
                            if (!leg.getVia().equals("[]")) {
                                stations.add(leg.getHeadsign());
                            }
                        }
                    }
                    if (!StringUtils.isEmpty(stations)) {
                        new AwokeReminderTask(PlanDetailActivity.this, this,
                                stations).execute();
                    }
                } else {
                    // 打开提醒
                    for (Awoke awoke : (List<Awoke>) q) {
                        if (awoke == null) {
                            continue;
                        }
                        awoke.enableVoice();
                        awoke.applyCreate();
                        awoke.openSwitch();
                        awoke.refresh();
                        awoke.flush();
                    }
                    String jsonList = JsonNode.toJsonList(q, appComponent.getEventBus().find(Awoke.class));
                    Intent intent = new Intent();
                    intent.setAction("add_awokes_list");
                    intent.putExtra("add_awokes_list", jsonList);
                    localBroadcastManager.sendBroadcast(intent);
                    showToast("下车提醒已打开，将在每个换乘站提醒你下车");
                }
            }

        } else if (arg0 == shareView) {

            // 分享
            final ShareDialog dialog = new ShareDialog(PlanDetailActivity.this);
            // The dialog's listener is a PlanShareHandler bound to this activity and this dialog.
            dialog.listener = new PlanShareHandler(PlanDetailActivity.this, dialog);

        } else if (arg0 == collectView) {        //点击关注按钮
            // The collected state is plan.isFinished(). Collecting calls markFinished and
            // uncollecting calls reopen. Both paths call markCreated and flush, and update the
            // icon and label to match.
            if (!plan.isFinished()) {
                collectIcon.setSelected(true);
                MobclickAgent.onEvent(this, "event_plan_fav");
                setBackgroundColors(themeColor, collectIcon);
                plan.markFinished();
                plan.setStartName(plan.getStartName());
                plan.setDestination(plan.getDestination());
                plan.markCreated();
                plan.flush();
                collectText.setText("已收藏");
                showToast("收藏成功");
            } else {
                collectIcon.setSelected(false);
                MobclickAgent.onEvent(this, "event_unfav");
                setBackgroundColors(themeColor, collectIcon);
                plan.reopen();
                plan.markCreated();
                plan.flush();
                collectText.setText("收藏");
                showToast("取消收藏");
            }
            // The updated plan is returned as JSON under "zcPlanJson" with result code 33, so the
            // caller receives the new collected state when this screen finishes.
            String jsonList = JsonNode.toJson(plan, appComponent.getEventBus().find(ZcPlan.class));
            Intent intent = new Intent();
            intent.putExtra("zcPlanJson", jsonList);
            this.setResult(33, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plandetail_view);

        headerView3 = findViewById(R.id.tvplandetaliHeaderview);
        dataView = findViewById(R.id.v_Data);
        startText = (TextView) findViewById(R.id.include_plandetailhead_start);
        backButton4 = (ImageView) findViewById(R.id.btnPlanDetailBackOff);
        endText = (TextView) findViewById(R.id.include_plandetailhead_end);
        flowLayout = (FlowLayout) findViewById(R.id.plandetail_msg_top);
        topInfoText = (TextView) findViewById(R.id.plandetail_msg_top_info);
        segmentContainer = (ViewGroup) findViewById(R.id.boxPlanSegment);

        awokeView = findViewById(R.id.plandetail_view_awoke);
        awokeIcon = (ImageView) findViewById(R.id.plandetail_view_awoke_img);

        collectView = findViewById(R.id.plandetail_view_collect);
        collectIcon = (ImageView) findViewById(R.id.plandetail_view_collect_img);
        collectText = (TextView) findViewById(R.id.plandetail_view_collect_tv);

        shareView = findViewById(R.id.plandetail_view_share);
        shareIcon = (ImageView) findViewById(R.id.plandetail_view_share_img);

        correctingView = findViewById(R.id.plandetail_view_correcting);
        correctingIcon = (ImageView) findViewById(R.id.plandetail_view_correcting_img);
        newFirstView = findViewById(R.id.travel_newfirst);

        // Routes these six views through onClick, which tells them apart by identity.
        View[] l = {backButton4, awokeView, collectView, shareView, correctingView,
                newFirstView};
        for (int i = 0, n = l.length; i < n; i++) {
            l[i].setOnClickListener(this);
        }
        setBackgroundColors(themeColor, headerView3, awokeIcon, collectIcon, shareIcon, correctingIcon);// 设置背景颜色

        // The guide overlay shows only on the first visit. The flag is written back with commit,
        // which is synchronous, before the fade-in, so later visits hide the guide.
        if (preferences.getBoolean("plandetail_newfirst", true)) {
            showViews(newFirstView);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("plandetail_newfirst", false);
            editor.commit();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            newFirstView.startAnimation(anim);
        } else {
            hideViews(newFirstView);
        }

        if (tencentApi == null) {
            tencentApi = Tencent.createInstance(appId,
                    getApplicationContext());
        }

        // The plan arrives as JSON in "extra_value". A missing or unparseable value leaves plan
        // null and shows only the error toast.
        String value = getIntent().getStringExtra("extra_value");
        plan = (ZcPlan) CacheKeyUtils.fromJson(appComponent, ZcPlan.class, value);
        if (plan == null) {
            showToast("数据出错");
            hideViews(dataView);

        } else {
            localBroadcastManager = LocalBroadcastManager.getInstance(app);
            showViews(dataView);
            // 初始化数据
            TrafficRepository repository = (TrafficRepository) trafficService;
            // The reminder icon starts selected only when the plan has stored reminders and the
            // repository reports all of them opened. An empty list, or any reminder not opened,
            // leaves it unselected.
            List q = repository.findAwokesByGroup(plan.getKey().getEscapedId());
            if (!StringUtils.isEmpty(q)) {
                TrafficRepository repo = (TrafficRepository) trafficService;
                boolean b = repo.allOpened(q);
                if (b) {
                    awokeIcon.setSelected(true);
                } else {
                    awokeIcon.setSelected(false);
                }
            } else {
                awokeIcon.setSelected(false);
            }
            if (plan.isFinished()) {
                collectIcon.setSelected(true);
                collectText.setText("已收藏");
            } else {
                collectIcon.setSelected(false);
                collectText.setText("收藏");
            }
            startText.setText(plan.getStartName());
            endText.setText(plan.getDestination());

            String via = plan.getViaName();
            // The plan's via string is parsed into the legs. An empty result hides the data view
            // and skips both the summary and the course loading.
            segments = CacheKeyUtils.parseList(appComponent, Leg.class, via);
            if (StringUtils.isEmpty(segments)) {
                hideViews(dataView);
            } else {
                // Collects the legs whose first category is not null, each tagged with that
                // category's label as its vehicle, for CourseLoadTask2.
                List<Leg> legs = new ArrayList<Leg>();
                int distance = 0;
                if (!StringUtils.isEmpty(segments)) {
                    // 制作顶部概要信息
                    // 控制图标区

                    flowLayout.removeAllViews();

                    for (int i = 0; i < segments.size(); i++) {
                        Leg leg = (Leg) segments.get(i);
                        if (leg == null) {
                            continue;
                        }
                        // 添加步行距离
                        if (Leg.MODE_CODE_0.id == leg.getEgressId()) {
                            if (leg.getVia().equals("[]")) {
                                distance += leg.getDistance();
                            }
                        }
                        String legVia = leg.getVia();
                        List<PlanCategory> categories = CacheKeyUtils.parseList(appComponent, PlanCategory.class, legVia);
                        StringBuilder wsb = new StringBuilder();

                        // The chip label is a fixed name for the four fixed modes. Otherwise it is
                        // the category suffixes joined with "/", with null entries skipped.
                        if (leg.getModeId() == Leg.MODE_CODE_80.id
                                || leg.getModeId() == Leg.MODE_CODE_16.id
                                || leg.getModeId() == Leg.MODE_CODE_32.id
                                || leg.getModeId() == Leg.MODE_CODE_64.id) {
                            if (leg.getModeId() == Leg.MODE_CODE_80.id) {
                                wsb.append("轮渡");
                            } else if (leg.getModeId() == Leg.MODE_CODE_16.id) {
                                wsb.append("长途汽车");
                            } else if (leg.getModeId() == Leg.MODE_CODE_32.id) {
                                wsb.append("飞机");
                            } else if (leg.getModeId() == Leg.MODE_CODE_64.id) {
                                wsb.append("火车");
                            }
                        } else {
                            if (!StringUtils.isEmpty(categories)) {
                                for (int k = 0; k < categories.size(); k++) {
                                    if (categories.get(k) != null) {
                                        wsb.append(QualifiedName.valueOf(categories
                                                .get(k).getLabel()).getSuffix());
                                        if (k != categories.size() - 1) {
                                            wsb.append("/");
                                        }
                                    }

                                }
                            }
                        }

                        // Only index 0 is considered, so a leg is added at most once, and only
                        // when its first category is not null.
                        if (!StringUtils.isEmpty(categories)) {
                            for (int k = 0; k < categories.size(); k++) {
                                if (categories.get(k) != null) {
                                    if (k == 0) {
                                        leg.setVehicle(categories.get(k).getLabel());
                                        legs.add(leg);
                                    }

                                }

                            }
                        }

                        ViewGroup chip = (ViewGroup) getLayoutInflater().inflate(R.layout.plandetail_course_item, flowLayout, false);
                        ViewGroup separator = (ViewGroup) getLayoutInflater().inflate(R.layout.plandetail_course_item_next, flowLayout, false);
                        ImageView img = (ImageView) chip.findViewById(R.id.plandetail_course_item_img);
                        TextView tv = (TextView) chip.findViewById(R.id.plandetail_course_item_content);
                        // The mono icon is chosen from getModeId(), defaulting to the bus icon for
                        // modes not listed.
                        int res = R.drawable.bus_mono;
                        if (1 == leg.getModeId() || 3 == leg.getModeId()) {
                            res = R.drawable.bus_mono;
                        } else if (2 == leg.getModeId()) {
                            res = R.drawable.metro_mono;

                        } else if (64 == leg.getModeId()) {
                            res = R.drawable.train_mono;
                        } else if (16 == leg.getModeId()) {
                            res = R.drawable.bbus_mono;
                        } else if (32 == leg.getModeId()) {
                            res = R.drawable.plane_mono;
                        } else if (48 == leg.getModeId() || 80 == leg.getModeId()) {
                            res = R.drawable.ship_mono;
                        } else if (5 == leg.getModeId()) {
                            res = R.drawable.taxi_mono;
                        }
                        img.setBackgroundResource(res);

                        String label = wsb.toString();
                        // Legs whose label ends up empty, such as walks when the parsed category
                        // list is empty, get no chip.
                        if (!CodecUtil.isNullOrEmpty(label)) {
                            tv.setText(CodecUtil.toString(label));
                            flowLayout.addView(chip);

                            // A separator follows a chip only when some later leg has a via other
                            // than "[]", so none trails the last ride. For example, with [walk,
                            // bus, walk, metro, walk], the bus chip gets a separator because of
                            // the metro, and the metro chip gets none.
                            for (int s = i; s < segments.size() - 1; s++) {
                                if (!"[]".equals(((Leg) segments.get(s + 1))
                                        .getVia())) {
                                    flowLayout.addView(separator);
                                    break;
                                }
                            }
                        }

                    }

                }
                StringBuilder wsb = new StringBuilder();
                // Builds the summary as the approximate duration, then the walking total when it
                // is positive, then the fare, joined with " • ".
                String ts = AppUtils.formatDuration(plan.getTime());
                wsb.append("约").append(ts);
                if (distance > 0) {
                    wsb.append(" • ").append("步行").append(CodecUtil.toString(Integer.valueOf(distance)))
                            .append("米");
                }
                // The value from getTransferCount() is treated as hundredths and rounded up
                // whenever the remainder is at least 10. For example, 210 gives (210 + 90) / 100 =
                // 3, shown as "约3元", and 209 gives 2. Results of 0 are left out.
                if ((plan.getTransferCount() + 90) / 100 > 0) {
                    wsb.append(" • ").append(
                            "约" + (plan.getTransferCount() + 90) / 100 + "元");
                }
                topInfoText.setText(wsb.toString());
                // Starts course loading only after the summary is set, using the legs collected
                // above.
                new CourseLoadTask2(PlanDetailActivity.this, PlanDetailActivity.this, legs).execute(new String[0]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns. Nothing else on the screen depends on this check.
        if (!BaseActivity.isNetworkAvailable(this)) {
            Toast.makeText(PlanDetailActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /******************************************************
     * 分享
     ****************************************************/
    IUiListener tencentListener = new PlanShareListener(
            PlanDetailActivity.this);

    // Posts ShareRunnable with the response bundle to the main looper, so it can be called from a
    // background thread and still touch views.
    final void runOnMainHandler(Bundle rsp) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new ShareRunnable(PlanDetailActivity.this, rsp));
    }

    // These static forwarders give package-level access to the private instance methods with the
    // same names.
    static void applyLineColor(PlanDetailActivity activity, Leg leg, View[] views) {
        activity.applyLineColor(leg, views);
    }

    static List getStationsBetween(PlanDetailActivity activity, Course course, String startEndId, String callback) {
        return activity.getStationsBetween(course, startEndId, callback);
    }

    static void loadRouteDetail(PlanDetailActivity activity, Leg leg) {
        activity.loadRouteDetail(leg);
    }

    // Returns the stations from the first one whose plain id matches the start id through the
    // first later one matching the end id, both ends included. If the start is never found the
    // list is empty. If the end is never found the list runs to the last station.
    private List getStationsBetween(Course course, String startEndId, String callback) {
        String startId = QualifiedName.valueOf(startEndId).getPlainId();
        String endId = QualifiedName.valueOf(callback).getPlainId();
        List stations = course.getStations();
        ArrayList t = new ArrayList(stations.size());
        boolean f = false;
        for (Object station : stations) {
            Station2 s = (Station2) station;
            // Until the start is found, stations are skipped. The end check runs only after a
            // station is added, so identical start and end ids give a one-station list.
            if (!f) {
                if (!s.id.getPlainId().equals(startId)) {
                    continue;
                }
                f = true;
            }
            t.add(station);
            if (s.id.getPlainId().equals(endId)) {
                break;
            }
        }
        // Drops the spare capacity that was sized for the whole course.
        t.trimToSize();
        return t;
    }

    /**
     * 根据线路类型，将参数view的背景色设置成不同的颜色。
     */
    private void applyLineColor(Leg part, View... views) {
        // Every view gets the same colour, chosen from the leg's getModeId(). Modes not listed use
        // themeColor, which Color.parseColor must be able to parse.
        for (int i = 0, n = views.length; i < n; i++) {
            View view = views[i];
            String color = "#55c677";
            if (1 == part.getModeId()
                    || 3 == part.getModeId()) {
                color = "#55c677";
            } else if (2 == part.getModeId()
                    || 64 == part.getModeId()) {
                color = "#dd3f5e";
            } else if (16 == part.getModeId()) {
                color = "#55c677";
            } else if (32 == part.getModeId()) {
                color = "#45d8e5";
            } else if (48 == part.getModeId()
                    || 80 == part.getModeId()) {
                color = "#2263e5";
            } else if (5 == part.getModeId()) {
                color = "#f7ab00";
            } else {
                color = themeColor;
            }
            view.setBackgroundColor(Color.parseColor(color));
        }
    }


    // Called after a reminder is confirmed. It re-reads the plan's reminder group and selects the
    // icon only when the group is non-empty and all of its reminders are opened, matching the
    // check in onCreate.
    @Override
    protected void onAwokeConfirmed(Awoke awoke) {
        TrafficRepository repository = (TrafficRepository) trafficService;
        List q = repository.findAwokesByGroup(plan.getKey()
                .getEscapedId());
        if (!StringUtils.isEmpty(q)) {
            TrafficRepository repo = (TrafficRepository) trafficService;
            boolean b = repo.allOpened(q);
            if (b) {
                awokeIcon.setSelected(true);
            } else {
                awokeIcon.setSelected(false);
            }
        } else {
            awokeIcon.setSelected(false);
        }
    }

}
