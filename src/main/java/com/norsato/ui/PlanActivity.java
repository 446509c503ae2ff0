/*
 * Shows the plan set for one route and lets the user filter, regroup and share its plans. The set
 * comes either from a stored key (saved state or intent) or from a RouteKey that SearchTask sends
 * to the TrafficRepository. SearchTask.onSuccess branches on the result's state, stores planSet
 * and searchParams, and calls initPage. initPage builds either the classical ListView through
 * PlanAdapter or a grouped view, using initInCityView for direct sets and initInterCityView
 * otherwise, based on a per-kind preference. The filter panel, the link builders and
 * changedOptions all decode or rebuild the packed flags in searchParams.count. The radio-group
 * fields exist only once toggleFilterView, getFilterUrl or shareToWX has run. Every share path
 * needs getStEdDesc first, because it fills the keys and names they read.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.StatLogger;
import com.norsato.background.ReceiveService;
import app.value.QualifiedName;
import app.cache.core.CodecUtil;
import com.norsato.mobile.remote.Response;
import com.norsato.traffic.CourseList;
import com.norsato.traffic.Poi;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.FloatingActionMenu;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.myview.ContextMenuPopup;
import com.norsato.ui.myview.ItemActionListener;
import com.norsato.wxapi.WXShareHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives list item clicks and long clicks for the classical view, and view clicks for the
 * toolbar, filter panel and grouped rows. ItemActionListener delivers the long-press menu entries.
 */
public class PlanActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ItemActionListener {

    /**
     * Captures the text between <C> and </C> in either letter case; getPlanContentSpan colours
     * each capture with highlightColor.
     */
    private static Pattern COURSE_TAG_PATTERN = Pattern.compile("<C>(.*?)</C>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches opening or closing tags whose name is one character other than uppercase C, or two
     * to four letters or digits. Stripping with it therefore keeps <C> and </C> for
     * COURSE_TAG_PATTERN, while lowercase <c> is still removed.
     */
    private static String TAG_STRIP_REGEX = "</?([a-zABD-Z0-9]|[a-zA-Z0-9]{2,4})>";

    /**
     * Source of plan sets; SearchTask.doInBackground calls findPlanSet on it.
     */
    private TrafficRepository planSearcher;

    private LayoutInflater inflater;
    private Resources resources;

    /**
     * The classical ListView once built; null means showClassicalView must set it up again.
     * initPage nulls it but leaves the ListView and its old adapter in the layout.
     */
    private ViewGroup classicalView;
    /**
     * Container filled by initInCityView or initInterCityView; null until showGroupView builds it.
     * initPage empties and nulls it so a new plan set is drawn from scratch.
     */
    private ViewGroup groupView;

    SharedPreferences prefs;

    /**
     * 内部市用户的 时间段的选择布局
     */
    private RadioGroup timeGroup;
    /**
     * 内部市用户的  选择策略布局
     */
    private RadioGroup zuocheGroup;
    /**
     * 城际用户的线路的选择布局
     */
    private RadioGroup vehicleGroup;
    /**
     * 城际用户的 时间段的选择布局
     */
    private RadioGroup time2Group;

    /**
     * 选择布局
     */
    private View filterBox;
    private int highlightColor;
    /**
     * Maximum display width of one course line in the grouped views; it stays 9 until
     * computeCharInLine runs at the start of each group build.
     */
    private int lineWidthChars = 9;

    /**
     * Plans in the order the grouped view drew them. Group items carry their index into this list
     * as a tag, so it must be reassigned whenever a group view is rebuilt.
     */
    private List plans;

    /**
     * Qualified names that onConfirmStartDest turns into station ids. SearchTask sets
     * startCandidate when an ambiguous result has exactly one unconfirmed start id.
     */
    String startCandidate;
    String destCandidate;

    /**
     * planSet is the set on screen; lastPlanSet briefly holds the set it replaces so SearchTask
     * can clear its stamp and flush it.
     */
    TrafficPlanSet planSet, lastPlanSet;


    /**
     * Route of the shown set. Its count packs the time, strategy and vehicle filter bits that the
     * filter panel and link builders decode.
     */
    RouteKey searchParams = RouteKey.EMPTY;
    /**
     * Set while the detail or map screen is open so repeated taps do not launch it twice;
     * onActivityResult for request 3 or 4 clears them.
     */
    private boolean detailOpen = false, mapOpen = false;
    /**
     * Long-press popup with three share entries. Its menu view's longclickview tag holds the
     * pressed view for onItemAction.
     */
    ContextMenuPopup contextMenu;


    /**
     * Shared by all four floating menu buttons that initPage registers.
     */
    private FloatingActionMenu.ActionCallback toolbarListener = new PlanActionListener(this);


    /**
     * Attached to every item row built by initInCityView and initInterCityView.
     */
    private View.OnLongClickListener longClickListener = new PlanLongClickListener(this);


    /**
     * Fields used by both entry paths are set first, because initPage and SearchTask read
     * resources, inflater, prefs and planSearcher. A saved instance state takes priority over the
     * intent for the plan set key.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.plan);
        initHeader("坐车方案", true);

        planSearcher = (TrafficRepository) this.getDataSource().getService(TrafficRepository.class);
        resources = this.getResources();
        inflater = this.getLayoutInflater();

        prefs = this.getSystemPreferences();
        contextMenu = new ContextMenuPopup(this);
        // Item order matters: onItemAction treats positions 0, 1 and 2 as these three entries.
        contextMenu.getMenuView().addItems("微信好友", "复制", "其他（短信）");
        contextMenu.getMenuView().setItemClickListener(this);


        QualifiedName unite = null;
        if (state != null) {
            // Read parameter from last instance-state;
            unite = (QualifiedName) state.getSerializable("unite_id");
        } else {
            unite = (QualifiedName) getIntent().getSerializableExtra("unite_id");
        }
        if (unite != null) {
            // Loads the stored set by key and rebuilds searchParams from it, so the filter panel
            // and the reverse search start from this set's route.
            planSet = (TrafficPlanSet) getDataSource().getEntityById(unite);
            searchParams = new RouteKey(planSet);
            initPage();
        } else {
            RouteKey route = (RouteKey) getIntent().getSerializableExtra("object");
            // No stored set, so the route from the intent is searched. The page is built in
            // SearchTask.onSuccess, and a failure finishes the activity.
            new SearchTask(route).execute();
        }
    }
	/**
	 * Builds the page for the current planSet. The first call, with neither view built, wires the
	 * floating menu and reads the highlight colour. Later calls after a new search drop the old
	 * views instead, so showClassicalView or showGroupView rebuild them for the new set. Until
	 * onActivityResult records that it has been seen, the guide screen opens with request code 2.
	 */
	private void initPage(){
		if (classicalView == null && groupView == null) {			
            FloatingActionMenu menu = new FloatingActionMenu(this);
			menu.setActionListener(R.id.btnSearchBack, toolbarListener);
			menu.setActionListener(R.id.btnGroup, toolbarListener);
			menu.setActionListener(R.id.btnFeedback, toolbarListener);
			menu.setActionListener(R.id.btnShare, toolbarListener);
			
			highlightColor = resources.getColor(R.color.text_blue);
		} else {
			// Only the reference is dropped; the ListView stays in the layout, and
			// showClassicalView gives it a new adapter.
			classicalView = null;

			if (groupView != null) {
				groupView.removeAllViews();

				groupView.setVisibility(View.GONE);
				groupView = null;
			}
		}
		((TextView) findViewById(R.id.tvTitle)).setText(planSet.getSubject());

		// This local shadows the field and only holds the stored preference.
		boolean classicalView = isShowAsClassical();
		if (classicalView) {
			showClassicalView();
		} else {
			showGroupView();
		}

		findViewById(R.id.btnFilter).setOnClickListener(this);

		if (prefs.getBoolean("guide_plan", true)){
			Intent intent = new Intent(PlanActivity.this, GuideActivity.class);
			intent.putExtra("object", R.drawable.guide_plan_bg);
			startActivityForResult(intent, 2);
		}
	}
    /**
     * Direct and non-direct sets keep separate choices: direct sets default to the list view,
     * others to the grouped view.
     */
    final boolean isShowAsClassical() {
		if (planSet.isDirect()) {
    		return prefs.getBoolean("plan_classical_view_incity", true);
		} else {
    		return prefs.getBoolean("plan_classical_view_intercity", false);
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 2 is the guide, 3 the detail screen and 4 the map. Anything else, such as
        // 1 from the share chooser in onItemAction, goes to the superclass.
        switch (requestCode) {
		case 2:{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("guide_plan", false);
			editor.commit();
			break;
		}
		case 3: detailOpen = false; break;
		case 4: mapOpen = false; break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * Writes only when the value differs from what is stored, so repeated switches to the same
	 * view cause no commit.
	 */
	private void setShowAsClassical(final boolean value) {
		if (planSet.isDirect()) {
	    	if (value == prefs.getBoolean("plan_classical_view_incity", true)) return;
	        SharedPreferences.Editor editor = prefs.edit();

	        editor.putBoolean("plan_classical_view_incity", value);
	        editor.commit();
		} else {
	    	if (value == prefs.getBoolean("plan_classical_view_intercity", false)) return;
	        SharedPreferences.Editor editor = prefs.edit();

	        editor.putBoolean("plan_classical_view_intercity", value);
	        editor.commit();
		}
	}
    /**
     * Hides the group view and shows the list, building the list the first time after each
     * initPage.
     */
    private void showClassicalView() {
        if (groupView != null) groupView.setVisibility(View.GONE);
        if (classicalView == null) {
            ListView lv = (ListView) findViewById(R.id.lvPlan);
            lv.setOnItemClickListener(this);
            lv.setOnItemLongClickListener(this);

            PlanAdapter adapter = new PlanAdapter(this);
            // Adds an 80dp non-selectable blank footer when there are at least two plans. The
            // footer-count check stops a second spacer when the same ListView gets a new adapter
            // after a later search. It is added before setAdapter, which older platform versions
            // require.
            if (adapter.getCount() > 1 && lv.getFooterViewsCount() == 0) {
                View divider = new View(this);
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, AppUtils.dipToPx(getMetrics(), 80));
                divider.setLayoutParams(p);
				divider.setBackgroundColor(resources.getColor(R.color.bg));
                lv.addFooterView(divider, null, false);
            }
            lv.setAdapter(adapter);
            classicalView = lv;
        }
        classicalView.setVisibility(View.VISIBLE);
		setShowAsClassical(true);
		StatLogger.onEvent(this, planSet.isDirect() ? "INCITY_CLASSICAL" : "INTERCITY_CLASSICAL", null);
    }
	private void showGroupView() {
		// Non-direct grouping is driven by each plan's remark. An empty remark on the first plan
		// means the grouped view cannot be drawn, so a toast appears and the list is shown
		// instead.
		if (!planSet.isDirect() && CodecUtil.isNullOrEmpty(((TrafficPlan) planSet
				.getPlans().get(0)).getRemark())) {
			Toast.makeText(this, "无法显示分组", Toast.LENGTH_LONG).show();
			showClassicalView();
			return;
		}
		
		if (classicalView != null) classicalView.setVisibility(View.GONE);
    	// The group view is built once per plan set; later toggles only change its visibility.
    	if (groupView == null) {
	    	if (planSet.isDirect()) {
	    		groupView = initInCityView();
    		} else {
	    		groupView = initInterCityView();
    		}
    	}
    	groupView.setVisibility(View.VISIBLE);
		setShowAsClassical(false);
		StatLogger.onEvent(this, planSet.isDirect() ? "INCITY_GROUP" : "INTERCITY_GROUP", null);
	}
	
	/**
	 * Groups direct plans by their first station. First stations are recorded in the order they
	 * first occur, and a copy of the plans is sorted by that order with station-less plans last.
	 * The result goes into plans so item tags index it. Each group gets a header with the walk
	 * distance and the station. Each item shows time, transfers, fare, mode icon and its courses
	 * wrapped to lineWidthChars.
	 */
	private ViewGroup initInCityView() {
    	List startPoise = new ArrayList();
		List<TrafficPlan> ps = new ArrayList<TrafficPlan>(planSet.getPlans());
		for (TrafficPlan plan : ps) {
			String[] names = plan.getStationNames();
			if (names.length > 0) {
				if (-1 == startPoise.indexOf(names[0])) {
					startPoise.add(names[0]);
				}
			}
		}
		// Collections.sort is stable, so plans sharing a start keep their original relative order.
		// Example: first stations B, A, B give startPoise [B, A] and the order B, B, A.
		Collections.sort(ps, new PlanComparator(startPoise));
		plans = ps;
		// Must run before the wrapping below so lineWidthChars matches this screen.
		computeCharInLine();
    	
    	ViewGroup planGroup = null;
    	ViewGroup view = (ViewGroup) findViewById(R.id.boxPlanGroup);
		String lastMarker = null;
    	for (int a = 0; a < ps.size(); a++) {
    		TrafficPlan plan = ps.get(a);
			String[] names = plan.getStationNames();
			// Mode 5 plans and plans with no stations get a single summary row instead of a group
			// entry. Only mode 4 rows are clickable; onClick routes them through plan_group_taxi
			// to the map.
			if (5 == plan.getMode() || names.length == 0) {
				TextView tv = (TextView) inflater.inflate(R.layout.plan_group_taxi, view, false);
				view.addView(tv);
				tv.setText(plan.getSummary());
				if (4 == plan.getMode()) {
					tv.setTag(a);
					tv.setOnClickListener(this);
				}
			} else {
				String marker = plan.getStationNames()[0];
				// Sorting put equal first stations next to each other, so a change of marker
				// starts a new group.
				if (lastMarker == null || !marker.equals(lastMarker)) {
					planGroup = (ViewGroup) inflater.inflate(R.layout.plan_group, view, false);
					view.addView(planGroup);
					
					TextView tv = (TextView) planGroup.findViewById(R.id.plan_group_title);
					
					StringBuilder buf = new StringBuilder();
					// The walking distance is written only when positive; the label and station
					// name follow either way.
					if (plan.getCountAt(0) > 0) {
						buf.append("<font color='#7f7f7f'>走").append(plan.getCountAt(0)).append("米");
					}
					buf.append("到</font>");
					buf.append("<font color='#14b1e4'>").append(QualifiedName
							.valueOf(marker).getSuffix()).append("</font>");
					tv.setText(Html.fromHtml(buf.toString()));
					lastMarker = marker;
				}
				// A divider goes in only when the group already holds more than one child, a count
				// that includes whatever the plan_group layout inflates with.
				if (planGroup.getChildCount() > 1) {
					View divider = inflater.inflate(R.layout.plan_group_item_divider, planGroup, false);
					planGroup.addView(divider);
				}
				
				ViewGroup item = (ViewGroup) inflater.inflate(R.layout.plan_group_item, planGroup, false);
				planGroup.addView(item);
				// The index into plans that onClick and onItemAction use to find the plan.
				item.setTag(a);
				item.setOnClickListener(this);
				item.setOnLongClickListener(longClickListener);
				
				TextView tv = (TextView) item.findViewById(R.id.plan_time);
				tv.setText("约" + AppUtils.formatDuration(plan.getDuration()));
				
				tv = (TextView) item.findViewById(R.id.plan_turn);
				if (plan.getTransferCount() > 0) {
					tv.setText(new StringBuilder(String.valueOf(plan.getTransferCount())).append("次").toString());
				} else {
					tv.setText("直达");
				}
				
				tv = (TextView) item.findViewById(R.id.plan_fare);
				if (plan.getFare() > 0) {
					// Adds 90 before dividing by 100, so a remainder of 10 or more rounds up: 210
					// shows 3, 209 shows 2.
					tv.setText("约" + (plan.getFare() + 90) / 100 + "元");
				} else {
					tv.setVisibility(View.GONE);
				}
				
				ImageView iv = (ImageView) item.findViewById(R.id.plan_mode);
				iv.setImageResource(getModeImage(plan.getMode()));
				
				ViewGroup courseGroup = (ViewGroup) item.findViewById(R.id.plan_group_courses);
				// Lines for the course area: station names joined by '/' and wrapped to
				// lineWidthChars, with a "→" entry between courses.
				List text = new ArrayList();
				for (Object line : plan.getCourses()) {
					// Wraps one course in its own CourseList to get only that course's station
					// names.
					CourseList course = CourseList.of(Collections.singletonList(line));
					if (text.size() > 0) text.add("→");
					StringBuilder rambler = new StringBuilder();
					for (String detail : course.getStationNames()) {
						if (rambler.length() > 0) rambler.append('/');
						String station = QualifiedName.valueOf(detail).getSuffix();
						// Case one: the station fits on the current line. Case two: it does not
						// fit there but fits on a fresh line, so the current line, trailing '/'
						// included, is emitted. Example with a limit of 9: line "ABCD/" (width 5)
						// plus station "EFGHIJ" (6) gives 11, so "ABCD/" is emitted and "EFGHIJ"
						// starts the next line.
						if (AppUtils.getDisplayWidth(new StringBuilder(rambler.toString()).append(station).toString()) <= lineWidthChars) {
							rambler.append(station);
						} else if (AppUtils.getDisplayWidth(station) <= lineWidthChars) {
							text.add(rambler.toString());
							rambler.setLength(0);
							rambler.append(station);
						} else {
							// Case three: the station alone is wider than a line. splitByWidth
							// gets the room left on this line and the full width. The first piece
							// stays on this line only if it fits that room; middle pieces become
							// whole lines, and the last piece starts the next line.
							int offset = lineWidthChars - AppUtils.getDisplayWidth(rambler);
							List pieces = AppUtils.splitByWidth(station, offset, lineWidthChars);
							if (AppUtils.getDisplayWidth((CharSequence) pieces.get(0)) <= offset) {
								rambler.append((String) pieces.get(0));
								pieces = pieces.subList(1, pieces.size());
							}
							text.add(rambler.toString());
							rambler.setLength(0);
							if (pieces.size() > 1) text.addAll(pieces.subList(0, pieces.size() - 1));
							if (pieces.size() > 0) rambler.append((String) pieces.get(pieces.size() - 1));
						}
					}
					// Flushes the last partial line of the course.
					if (rambler.length() > 0) text.add(rambler.toString());
				}
				for (String snippet : (List<String>) text) {
					// Arrow entries use the divider layout; everything else uses the course
					// layout.
					tv = "→".equals(snippet) ? (TextView) inflater.inflate(R.layout.plan_group_item_course_divider, courseGroup, false) : 
						(TextView) inflater.inflate(R.layout.plan_group_item_course, courseGroup, false);
					tv.setText(snippet);
					courseGroup.addView(tv);
				}
    		}
    	}
    	return view;
	}
    /**
     * Groups non-direct plans by the text before the first <C> in each remark. Groups keep their
     * order of first appearance, and plans keep their original order within a group; the flattened
     * result goes into plans. Each remark is then cut into plain runs, which become course labels,
     * and <C>…</C> runs, which become station dividers. Example: remark "A<C>x1</C>B" gives
     * destination A and lines "A", "!x1", "B".
     */
    private ViewGroup initInterCityView() {
    	List terminals = new ArrayList();
		List sublots = new ArrayList();
		for (TrafficPlan plan : (List<TrafficPlan>) planSet.getPlans()) {
			String cid = plan.getRemark();
			// Every remark must contain "<C>"; otherwise indexOf returns -1 and substring throws.
			String destination = cid.substring(0, cid.indexOf("<C>"));
			int i = terminals.indexOf(destination);
			List group;
			if (-1 == i) {
				terminals.add(destination);
				group = new ArrayList();
				sublots.add(group);
			} else {
				group = (List) sublots.get(i);
			}
			group.add(plan);
		}
		ArrayList ps = new ArrayList();
		for (List group : (List<List>) sublots) {
			ps.addAll(group);
		}
		plans = ps;
		computeCharInLine();
		
    	ViewGroup planGroup = null;
    	ViewGroup view = (ViewGroup) findViewById(R.id.boxPlanGroup);
		String previous = null;
		for (int a = 0; a < ps.size(); a++) {
    		TrafficPlan plan = (TrafficPlan) ps.get(a);
			String cid = plan.getRemark();
			String destination = cid.substring(0, cid.indexOf("<C>"));
			if (previous == null || !destination.equals(previous)) {
				planGroup = (ViewGroup) inflater.inflate(R.layout.plan_group, view, false);
				view.addView(planGroup);
				
				TextView tv = (TextView) planGroup.findViewById(R.id.plan_group_title);
				tv.setText(Html.fromHtml(new StringBuilder("到<font color='#14b1e4'>").append(destination).append("</font>").toString()));
				previous = destination;
			}
			if (planGroup.getChildCount() > 1) {
				View divider = inflater.inflate(R.layout.plan_group_item_divider, planGroup, false);
				planGroup.addView(divider);
			}

			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.plan_group_item, planGroup, false);
			planGroup.addView(item);
			item.setTag(a);
			item.setOnClickListener(this);
			item.setOnLongClickListener(longClickListener);
			
			TextView tv = (TextView) item.findViewById(R.id.plan_time);
			tv.setText("约" + AppUtils.formatDuration(plan.getDuration()));
			
			tv = (TextView) item.findViewById(R.id.plan_turn);
			if (plan.getTransferCount() > 0) {
				tv.setText(new StringBuilder(String.valueOf(plan.getTransferCount())).append("次").toString());
			} else {
				tv.setText("直达");
			}
			
			tv = (TextView) item.findViewById(R.id.plan_fare);
			if (plan.getFare() > 0) {
				tv.setText("约" + (plan.getFare() + 90) / 100 + "元");
			} else {
				tv.setVisibility(View.GONE);
			}
			
			ImageView iv = (ImageView) item.findViewById(R.id.plan_mode);
			iv.setImageResource(getModeImage(plan.getMode()));
			
			ViewGroup courseGroup = (ViewGroup) item.findViewById(R.id.plan_group_courses);
			List text = new ArrayList();
			int start = 0;
			// Walks the remark one <C>…</C> pair at a time; start always points just past the last
			// </C> handled, whose length is 4.
			for (int i = cid.indexOf("<C>", 0); -1 != i; i = cid.indexOf("<C>", start)) {
				String snippet = cid.substring(start, i);
				// Here the split is by character count, not display width, and splitByWidth gets
				// -1 as the first-piece room.
				if (snippet.length() > lineWidthChars) {
					text.addAll(AppUtils.splitByWidth(snippet, -1, lineWidthChars));
				} else {
					text.add(snippet);
				}
				int end = cid.indexOf("</C>", i);
				// Marks <C> content with '!' so the rendering loop below can tell it from plain
				// text; i + 3 skips "<C>".
				text.add(new StringBuilder("!").append(cid.substring(i + 3, end)).toString());
				start = end + 4;
			}
			String snippet = cid.substring(start);
			if (snippet.length() > lineWidthChars) {
				text.addAll(AppUtils.splitByWidth(snippet, -1, lineWidthChars));
			} else {
				text.add(snippet);
			}
			for (String line : (List<String>) text) {
				if (!CodecUtil.isNullOrEmpty(line)) {
					// Removes any leftover one-character tags before display.
					snippet = line.replaceAll("</?\\w>", "");
					if ('!' == snippet.charAt(0)) {
						tv = (TextView) inflater.inflate(R.layout.plan_group_item_station_divider, courseGroup, false);
						// A '!' entry whose content is empty or one character is drawn as a bare
						// "→" with the divider background removed; longer content is shown as is.
						// Example: "!x" shows "→", "!x1" shows "x1".
						String substringBuilder = snippet.length() > 1 ? 
								snippet.substring(1) :
								"→";
						if (substringBuilder.length() > 1) {
							snippet = substringBuilder.substring(0);
						} else {
							snippet = "→";
							tv.setBackgroundResource(0);
						}
					} else {
						tv = (TextView) inflater.inflate(R.layout.plan_group_item_course, courseGroup, false);
					}
					tv.setText(snippet);
					courseGroup.addView(tv);
				}
			}
    	}
    	return view;
	}
    /**
     * Estimates how many characters fit in one line of the course list.
     */
    private void computeCharInLine() {
    	// Measures one 15sp character, divides the screen width less 40dp by that width, rounds up
    	// unless the fraction is under 0.01, and keeps two characters of slack. Example: 720px
    	// screen at density 2 (80px gap) with 30px per character gives 640 / 30 = 21.33; adding
    	// 0.99 truncates to 22, and minus 2 gives 20.
    	TextView tv = new TextView(this);
    	tv.setTextSize(15);
    	tv.setText("坐");
    	
    	DisplayMetrics metrics = getMetrics();
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
        		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // layout makes getWidth return the measured width; a view that was never laid out reports
        // 0 width.
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
    	int gap = AppUtils.dipToPx(metrics, 40);
    	lineWidthChars = (int)(0.99f + ((float)(metrics.widthPixels - gap)
    			/ (float)tv.getWidth())) - 2;
	}

	/**
	 * Shows or hides the filter panel. The first call looks up the panel and its four radio groups
	 * and checks buttons from searchParams.count. It then shows only the groups for this kind of
	 * set: time and strategy for direct sets, vehicle and the second time group otherwise. Later
	 * calls only flip visibility, so the checked buttons keep the user's picks.
	 */
	private void toggleFilterView() {
		if (filterBox == null) {
			filterBox = findViewById(R.id.boxFilter);
			filterBox.setOnClickListener(this);
			filterBox.findViewById(R.id.btnFilterOk).setOnClickListener(this);

			timeGroup = (RadioGroup) filterBox.findViewById(R.id.rgTime);
			zuocheGroup = (RadioGroup) filterBox.findViewById(R.id.rgZuoche);
			vehicleGroup = (RadioGroup) filterBox.findViewById(R.id.rgVehicle);
			time2Group = (RadioGroup) filterBox.findViewById(R.id.rgTime2);

			// Layout of searchParams.count: bits 0xF000 hold the time slot, 0xF0000 the route
			// strategy, 0xFFF the vehicle. Example: an inter-city afternoon train search is 20480
			// | 3 = 0x5003. Values not listed leave the group unchecked.
			int time = searchParams.count & 0xF000;
			if (time == 0)
				timeGroup.check(R.id.rbCurrTime);
			else if (4096 == time)
				timeGroup.check(R.id.rbDayTime);
			else if (8192 == time)
				timeGroup.check(R.id.rbNightTime);

			int stgy = searchParams.count & 0xF0000;
			if (stgy == 0)
				zuocheGroup.check(R.id.rbDefaultZuoche);
			else if (65536 == stgy)
				zuocheGroup.check(R.id.rbWalkZuoche);
			else if (131072 == stgy)
				zuocheGroup.check(R.id.rbTransferZuoche);

			int flag = searchParams.count & 0xFFF;
			if (flag == 0)
				vehicleGroup.check(R.id.rbDefaultVehicle);
			else if (6 == flag)
				vehicleGroup.check(R.id.rbLongBusVehicle);
			else if (3 == flag)
				vehicleGroup.check(R.id.rbTrainVehicle);
			else if (5 == flag)
				vehicleGroup.check(R.id.rbFlightVehicle);

			// The second time group has more slots. A time it does not list, such as 4096 from a
			// direct search, falls back to the default button.
			if (time != 0) {
				if (28672 == time)
					time2Group.check(R.id.rbAfterNightTime);
				else if (12288 == time)
					time2Group.check(R.id.rbAmTime);
				else if (16384 == time)
					time2Group.check(R.id.rbNoonTime);
				else if (20480 == time)
					time2Group.check(R.id.rbAfternoonTime);
				else if (24576 == time)
					time2Group.check(R.id.rbEveningTime);
				else
					time2Group.check(R.id.rbDefaultTime);
			} else {
				time2Group.check(R.id.rbDefaultTime);
			}

			if (planSet.isDirect()) {
				timeGroup.setVisibility(View.VISIBLE);
				zuocheGroup.setVisibility(View.VISIBLE);
				vehicleGroup.setVisibility(View.GONE);
				time2Group.setVisibility(View.GONE);
			} else {
				timeGroup.setVisibility(View.GONE);
				zuocheGroup.setVisibility(View.GONE);
				vehicleGroup.setVisibility(View.VISIBLE);
				time2Group.setVisibility(View.VISIBLE);
			}
		}
		if (filterBox.getVisibility() != View.VISIBLE) {
			filterBox.setVisibility(View.VISIBLE);
		} else {
			filterBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the count bits from the checked buttons and searches again only if they differ from
	 * searchParams.count. Direct sets use the time and strategy groups unless their state is 3;
	 * all others use the second time group and the vehicle group. Example: day time plus walk
	 * gives 4096 | 0x10000 = 69632. The radio-group fields must already be set.
	 */
	private void changedOptions() {
		int flags;
		if (planSet.isDirect() && 3 != planSet.getState()) {
			int id = timeGroup.getCheckedRadioButtonId();
			if (R.id.rbCurrTime == id)
				flags = 0;
			else if (R.id.rbDayTime == id)
				flags = 4096;
			else if (R.id.rbNightTime == id)
				flags = 8192;
			else
				flags = 0;
			id = zuocheGroup.getCheckedRadioButtonId();
			if (R.id.rbDefaultZuoche == id)
				flags |= 0;
			else if (R.id.rbWalkZuoche == id)
				flags |= 0x10000;
			else if (R.id.rbTransferZuoche == id)
				flags |= 0x20000;
		} else {
			int id = time2Group.getCheckedRadioButtonId();
			if (R.id.rbDefaultTime == id)
				flags = 0;
			else if (R.id.rbAfterNightTime == id)
				flags = 28672;
			else if (R.id.rbAmTime == id)
				flags = 12288;
			else if (R.id.rbNoonTime == id)
				flags = 16384;
			else if (R.id.rbAfternoonTime == id)
				flags = 20480;
			else if (R.id.rbEveningTime == id)
				flags = 24576;
			else
				flags = 0;
			id = vehicleGroup.getCheckedRadioButtonId();
			if (R.id.rbDefaultVehicle == id)
				flags |= 0;
			else if (R.id.rbLongBusVehicle == id)
				flags |= 6;
			else if (R.id.rbTrainVehicle == id)
				flags |= 3;
			else if (R.id.rbFlightVehicle == id)
				flags |= 5;
		}
		if (flags != searchParams.count) {
			// The page changes only if this search succeeds; on failure the shown set stays.
			RouteKey route = searchParams.withCount(flags);
			new SearchTask(route).execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open filter panel instead of leaving the screen.
		if (filterBox != null && filterBox.getVisibility() == View.VISIBLE) {
			toggleFilterView();
		} else {
			super.onBackPressed();
		}
	}
    @Override
    public void onItemClick(AdapterView lv, View view, int position, long id) {
        // Plans without stations open the map; all others open the detail screen.
        TrafficPlan plan = (TrafficPlan) lv.getAdapter().getItem(position);
        if (plan.getStations().size() <= 0) {
			gotoMap(plan);
		} else {
			gotoDetial(plan);
		}
    }

	@Override
	public void onClick(View v) {
        // Grouped rows are told apart by their layout root id and carry an index into plans as a
        // tag.
        switch (v.getId()) {
        case R.id.btnFilter:
        case R.id.boxFilter:
        	toggleFilterView();
        	break;
        case R.id.btnFilterOk:
        	// The panel is hidden before the flags are read; its radio groups keep their checked
        	// buttons while hidden.
        	toggleFilterView();
        	changedOptions();
            StatLogger.onEvent(this, "SWITCH_PLAN", null);
        	break;
		case R.id.btnFeedback:
			goToFeedback();
			break;
		case R.id.btnSearchBack: {
			StatLogger.onEvent(this, "BACK_PLAN", null);
			// A new search for the reversed route key; the page is rebuilt only if it succeeds.
			RouteKey route = searchParams.reversed();
			new SearchTask(route).execute();
			break;
		}
		case R.id.btnShare:
			if (planSet == null
					|| (planSet.getPlans() != null && planSet.getPlans()
							.size() <= 0)) {
				Toast.makeText(this, "暂无可分享的交通方案", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// Fills the keys and names that the share actions read before dialog 7 offers them.
			getStEdDesc();
			showDialog(7);
			break;
		case R.id.btnGroup:
			// Toggles according to whether the list is currently visible.
			if (classicalView != null && classicalView.getVisibility() == View.VISIBLE) {
				showGroupView();
			} else {
				showClassicalView();
			}
        	break;
        case R.id.plan_group_item:
			gotoDetial((TrafficPlan) plans.get((Integer) v.getTag()));
        	break;
        case R.id.plan_group_taxi:
			gotoMap((TrafficPlan) plans.get((Integer) v.getTag()));
			break;
		}
	}

	
    /**
     * Filled by getStEdDesc and read by getFilterUrl, shareToWX and the share texts, so
     * getStEdDesc must run before any of them.
     */
    private String startKey, destKey;
	String startName, destName;

	/**
	 * Fills startKey and destKey from the plan set's route key and picks readable start and end
	 * names. Direct sets use the display name, or the plain name when that is empty. Others fall
	 * back further to a fixed placeholder label. They also get a "city-" prefix when the place's
	 * id is out of range and its city is set and is not the nationwide value; for example, city
	 * CityA with name Stop gives "CityA-Stop".
	 */
	private void getStEdDesc() {
		RouteKey key = new RouteKey(planSet);
		startKey = key.fromId;
		destKey = key.toId;

		Poi st = planSet.getFrom();
		Poi ed = planSet.getTo();
		if (planSet.isDirect()) {
	    	String str = st.getDisplayName();
	    	String edStr = ed.getDisplayName();
	    	
			startName = CodecUtil.isNullOrEmpty(str) ? st.getName() : str;
			destName = CodecUtil.isNullOrEmpty(edStr) ? ed.getName() : edStr;
		} else {
	    	String str = st.getDisplayName();
	    	String edStr = ed.getDisplayName();
	    	
	    	if (CodecUtil.isNullOrEmpty(str)) {
				str = st.getName();
				if (CodecUtil.isNullOrEmpty(str))
					str = "我的位置";
			}
			if (CodecUtil.isNullOrEmpty(edStr)) {
				edStr = ed.getName();
				if (CodecUtil.isNullOrEmpty(edStr))
					edStr = "我的位置";
			}
	    	
			StringBuilder buf = new StringBuilder();
			if (!st.isIdInRange() && !CodecUtil.isNullOrEmpty(st.getCity()) 
					&& !"全国".equals(st.getCity())) buf.append(st.getCity()).append('-');
			buf.append(str);
			startName = buf.toString();
	
			buf = new StringBuilder();
			if (!ed.isIdInRange() && !CodecUtil.isNullOrEmpty(ed.getCity()) 
					&& !"全国".equals(ed.getCity())) buf.append(ed.getCity()).append('-');
			buf.append(edStr);
			destName = buf.toString();
		}
	}
    /**
     * A plan with no tag cannot show details, so dialog 6 offers a new search instead. Otherwise
     * the detail screen opens once, and detailOpen blocks repeats until request 3 returns.
     */
    private void gotoDetial(TrafficPlan plan) {
    	if (CodecUtil.isNullOrEmpty(plan.getTag())) {
    		showDialog(6);
    	} else if (!detailOpen) {
    		detailOpen = true;
            Intent map = new Intent(PlanActivity.this, PlanDetailActivity.class);
            map.putExtra("unite_id", plan.getKey());
            startActivityForResult(map, 3);
    	}
	}
    /**
     * Only mode 4 plans open the map, passed with their key and an index of -1.
     */
    private void gotoMap(TrafficPlan plan) {
    	if (!mapOpen && 4 == plan.getMode()) {
    		mapOpen = true;
            Intent map = new Intent(PlanActivity.this, PlanMapActivity.class);
            map.putExtra("unite_id", plan.getKey());
            map.putExtra("index", -1);
            startActivityForResult(map, 4);
    	}
	}
    /**
     * Builds dialogs by id. Dialogs 4 and 5 pick the start and the destination of an ambiguous set
     * (state 4); 6 offers a fresh search for an old plan; 7 lists the share channels in the order
     * share(int) follows. The activity keeps each dialog after its first creation, so the lists
     * reflect the plan set at that moment. Other ids, and ids whose conditions fail, go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        if (4 == id && planSet != null && 4 == planSet.getState()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请确认出发地");
            String[] startStations = planSet.getFromIds();
            String[] values = new String[startStations.length];
            for (int i = 0; i < values.length; i++) {
                // Uses the suffix of each qualified start id, falling back to the name the user
                // searched when the suffix is empty.
                String name = QualifiedName.valueOf(startStations[i]).getSuffix();
                if (CodecUtil.isNullOrEmpty(name))
                    name = searchParams.fromName;

                values[i] = name;
            }
            builder.setItems(values, new PlanStartChoiceListener(this));
            dlg = builder.create();
            // A touch outside cannot dismiss the choice; only cancelling runs the cancel listener.
            dlg.setCanceledOnTouchOutside(false);
            dlg.setOnCancelListener(new PlanDismissListener(this));
            return dlg;
        } else if (5 == id && planSet != null && 4 == planSet.getState()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请确认目的地");
            String[] endStations = planSet.getToIds();
            String[] values = new String[endStations.length];
            for (int i = 0; i < values.length; i++) {
                String name = QualifiedName.valueOf(endStations[i]).getSuffix();
                if (CodecUtil.isNullOrEmpty(name))
                    name = searchParams.toName;

                values[i] = name;
            }
            builder.setItems(values, new PlanDestChoiceListener(this));
            dlg = builder.create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.setOnCancelListener(new PlanExitListener(this));

            return dlg;
        } else if (6 == id && planSet != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("提示");
            builder.setMessage("很抱歉，旧版的历史方案不支持查看详情。");
            builder.setPositiveButton("再查一遍", new PlanRouteConfirmListener(
                    this));
            builder.setNegativeButton("取消", null);

            dlg = builder.create();
        } else if (7 == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择");
			builder.setItems(new String[]{"微信好友", "朋友圈", "复制", "其他(短信、邮件等)", "一键分享"},
					new PlanShareClickListener(this));
			dlg = builder.create();
		}else {
            dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

	/**
	 * Builds the web link for the shown route, URL-encoding the keys when possible. It also looks
	 * up the filter panel and radio groups itself, so it works even before toggleFilterView ever
	 * ran. Where a group has no checked button, one is checked from searchParams.count; where one
	 * is checked, that choice wins over the stored bits. Direct links carry searchtype 0 with time
	 * and strategy; others carry searchtype 1 with tool, time and strategy 0.
	 */
	final String getFilterUrl() {
		String url;
		try {
			url = new StringBuilder()
					.append("http://www.transit.example/traffic/?si=")
					.append(URLEncoder.encode(startKey, "utf-8")).append("&di=")
					.append(URLEncoder.encode(destKey, "utf-8")).toString();
		} catch (Exception e) {
			// If encoding throws, the keys are appended as they are.
			url = new StringBuilder()
					.append("http://www.transit.example/traffic/?si=")
					.append(startKey).append("&di=").append(destKey).toString();
		}

		int time = 0xF000 & searchParams.count;
		int stgy = 0xF0000 & searchParams.count;
		int flag = 0xFFF & searchParams.count;

		filterBox = findViewById(R.id.boxFilter);
		filterBox.setOnClickListener(this);
		filterBox.findViewById(R.id.btnFilterOk).setOnClickListener(this);

		zuocheGroup = (RadioGroup) filterBox.findViewById(R.id.rgZuoche);
		timeGroup = (RadioGroup) filterBox.findViewById(R.id.rgTime);
		time2Group = (RadioGroup) filterBox.findViewById(R.id.rgTime2);// 时间段
		vehicleGroup = (RadioGroup) filterBox.findViewById(R.id.rgVehicle);

		if (planSet.isDirect()) {
			int id = timeGroup.getCheckedRadioButtonId();
			if (-1 == id) {
				if (time == 0)
					timeGroup.check(R.id.rbCurrTime);
				else if (4096 == time)
					timeGroup.check(R.id.rbDayTime);
				else if (8192 == time)
					timeGroup.check(R.id.rbNightTime);
			} else {
				if (R.id.rbCurrTime == id)
					time = 0;
				else if (R.id.rbDayTime == id)
					time = 4096;
				else if (R.id.rbNightTime == id)
					time = 8192;
			}
			id = zuocheGroup.getCheckedRadioButtonId();
			if (-1 == id) {
				if (stgy == 0)
					zuocheGroup.check(R.id.rbDefaultZuoche);
				else if (65536 == stgy)
					zuocheGroup.check(R.id.rbWalkZuoche);
				else if (131072 == stgy)
					zuocheGroup.check(R.id.rbTransferZuoche);
			} else {
				// A checked strategy button is sent as 0, 1 or 2. An unchecked group leaves the
				// masked value, 0, 65536 or 131072, in stgy.
				if (R.id.rbDefaultZuoche == id)
					stgy = 0;
				else if (R.id.rbWalkZuoche == id)
					stgy = 1;
				else if (R.id.rbTransferZuoche == id)
					stgy = 2;
			}

			timeGroup.setVisibility(View.VISIBLE);
			zuocheGroup.setVisibility(View.VISIBLE);
			vehicleGroup.setVisibility(View.GONE);
			time2Group.setVisibility(View.GONE);
			url = new StringBuilder().append(url).append("&searchtype=")
					.append(0).append("&time=").append(time).append("&stgy=")
					.append(stgy).toString();// 加上 时间段跟 交通方案的优先
		} else {
			int id = time2Group.getCheckedRadioButtonId();
			if (-1 == id) {
				if (time == 0)
					time2Group.check(R.id.rbDefaultTime);
				else if (28672 == time)
					time2Group.check(R.id.rbAfterNightTime);
				else if (12288 == time)
					time2Group.check(R.id.rbAmTime);
				else if (16384 == time)
					time2Group.check(R.id.rbNoonTime);
				else if (20480 == time)
					time2Group.check(R.id.rbAfternoonTime);
				else if (24576 == time)
					time2Group.check(R.id.rbEveningTime);
			} else {
				if (R.id.rbDefaultTime == id){
					time = 0;
				}
				else if (R.id.rbAfterNightTime == id){
					time = 28672;
				}
				else if (R.id.rbAmTime == id){
					time = 12288;
				}
				else if (R.id.rbNoonTime == id){
					time = 16384;
				}
				else if (R.id.rbAfternoonTime == id){
					time = 20480;
				}
				else if (R.id.rbEveningTime == id){
					time = 24576;
				}
			}
			id = vehicleGroup.getCheckedRadioButtonId();
			if (-1 == id) {
				if (flag == 0)
					vehicleGroup.check(R.id.rbDefaultVehicle);
				else if (6 == flag)
					vehicleGroup.check(R.id.rbLongBusVehicle);
				else if (3 == flag)
					vehicleGroup.check(R.id.rbTrainVehicle);
				else if (5 == flag)
					vehicleGroup.check(R.id.rbFlightVehicle);
			} else {
				if (R.id.rbDefaultVehicle == id)
					flag = 0;
				else if (R.id.rbLongBusVehicle == id)
					flag = 6;
				else if (R.id.rbTrainVehicle == id)
					flag = 3;
				else if (R.id.rbFlightVehicle == id)
					flag = 5;
			}

			// The link names the vehicle by tool number rather than by the flag value.
			int tool = getWapPlanTool(flag);

			timeGroup.setVisibility(View.GONE);
			zuocheGroup.setVisibility(View.GONE);
			vehicleGroup.setVisibility(View.VISIBLE);
			time2Group.setVisibility(View.VISIBLE);
			// 加上 时间段跟 交通方案的优先
			url = new StringBuilder().append(url).append("&searchtype=")
					.append(1).append("&tool=").append(tool).append("&time=")
					.append(time).append("&stgy=").append(0).toString();
		}

		return url;
	}

	/**
	 * Builds a share link from the path fetched by ShareTask and posts it through the share
	 * helper. Like getFilterUrl, it sets up the filter panel fields and reconciles checked buttons
	 * with searchParams.count, but the strategy keeps its bit values here. Direct sets add
	 * op=inner, time and stgy; others add op=long, tool and time. The keys and names from
	 * getStEdDesc must already be set.
	 */
	private void shareToWX(String planUrl, boolean isSession) {
		int time = 0xF000 & searchParams.count;
		int stgy = 0xF0000 & searchParams.count;
		int flag = 0xFFF & searchParams.count;

		filterBox = findViewById(R.id.boxFilter);
		filterBox.setOnClickListener(this);
		filterBox.findViewById(R.id.btnFilterOk).setOnClickListener(this);

		zuocheGroup = (RadioGroup) filterBox.findViewById(R.id.rgZuoche);
		timeGroup = (RadioGroup) filterBox.findViewById(R.id.rgTime);
		time2Group = (RadioGroup) filterBox.findViewById(R.id.rgTime2);// 时间段
		vehicleGroup = (RadioGroup) filterBox.findViewById(R.id.rgVehicle);

		StringBuilder stbuilder;
		try {
			stbuilder = new StringBuilder().append(planUrl);
			stbuilder.append("?si=").append(URLEncoder.encode(startKey, "utf-8"))
					.append("&di=").append(URLEncoder.encode(destKey, "utf-8"))
					.append("&s=").append(URLEncoder.encode(startName, "utf-8"))
					.append("&d=").append(URLEncoder.encode(destName, "utf-8"));

		} catch (Exception e) {
			// Fallback without the start and destination names, used when encoding throws.
			stbuilder = new StringBuilder().append(planUrl);
			stbuilder.append("?si=").append(startKey).append("&di=").append(destKey);
		}

		String shareUrl;
		if (planSet.isDirect()) {
			int id = timeGroup.getCheckedRadioButtonId();
			if (-1 == id) {
				if (time == 0)
					timeGroup.check(R.id.rbCurrTime);
				else if (4096 == time)
					timeGroup.check(R.id.rbDayTime);
				else if (8192 == time)
					timeGroup.check(R.id.rbNightTime);
			} else {
				if (R.id.rbCurrTime == id)
					time = 0;
				else if (R.id.rbDayTime == id)
					time = 4096;
				else if (R.id.rbNightTime == id)
					time = 8192;
			}
			id = zuocheGroup.getCheckedRadioButtonId();
			if (-1 == id) {
				if (stgy == 0)
					zuocheGroup.check(R.id.rbDefaultZuoche);
				else if (65536 == stgy)
					zuocheGroup.check(R.id.rbWalkZuoche);
				else if (131072 == stgy)
					zuocheGroup.check(R.id.rbTransferZuoche);
			} else {
				if (R.id.rbDefaultZuoche == id)
					stgy = 0;
				else if (R.id.rbWalkZuoche == id)
					stgy = 65536;
				else if (R.id.rbTransferZuoche == id)
					stgy = 131072;
			}
			timeGroup.setVisibility(View.VISIBLE);
			zuocheGroup.setVisibility(View.VISIBLE);
			vehicleGroup.setVisibility(View.GONE);
			time2Group.setVisibility(View.GONE);
			shareUrl = stbuilder.append("&op=").append("inner")
					.append("&time=").append(time).append("&stgy=").append(stgy)
					.toString();// 加上 时间段跟 交通方案的优先
		} else {
			int id = time2Group.getCheckedRadioButtonId();
			if (-1 == id) {
				if (time == 0)
					time2Group.check(R.id.rbDefaultTime);
				else if (28672 == time)
					time2Group.check(R.id.rbAfterNightTime);
				else if (12288 == time)
					time2Group.check(R.id.rbAmTime);
				else if (16384 == time)
					time2Group.check(R.id.rbNoonTime);
				else if (20480 == time)
					time2Group.check(R.id.rbAfternoonTime);
				else if (24576 == time)
					time2Group.check(R.id.rbEveningTime);
			} else {
				if (R.id.rbDefaultTime == id)
					time = 0;
				else if (R.id.rbAfterNightTime == id)
					time = 28672;
				else if (R.id.rbAmTime == id)
					time = 12288;
				else if (R.id.rbNoonTime == id)
					time = 16384;
				else if (R.id.rbAfternoonTime == id)
					time = 20480;
				else if (R.id.rbEveningTime == id)
					time = 24576;
			}
			id = vehicleGroup.getCheckedRadioButtonId();
			if (-1 == id) {
				if (flag == 0){
					vehicleGroup.check(R.id.rbDefaultVehicle);
				}
				else if (6 == flag)
					vehicleGroup.check(R.id.rbLongBusVehicle);
				else if (3 == flag)
					vehicleGroup.check(R.id.rbTrainVehicle);
				else if (5 == flag)
					vehicleGroup.check(R.id.rbFlightVehicle);
			} else {
				if (R.id.rbDefaultVehicle == id)
					flag = 0;
				else if (R.id.rbLongBusVehicle == id)
					flag = 6;
				else if (R.id.rbTrainVehicle == id)
					flag = 3;
				else if (R.id.rbFlightVehicle == id)
					flag = 5;
			}
			int tool = getWapPlanTool(flag);

			timeGroup.setVisibility(View.GONE);
			zuocheGroup.setVisibility(View.GONE);
			vehicleGroup.setVisibility(View.VISIBLE);
			time2Group.setVisibility(View.VISIBLE);
			// 加上 时间段跟 交通方案的优先
			shareUrl = stbuilder.append("&op=").append("long").append("&tool=")
					.append(tool).append("&time=").append(time).toString();
		}

		String title = "【行程通方案分享】从"+startName+"到"+destName+"的坐车方案";
				WXShareHelper wxApiHelper = new WXShareHelper(this);
		// Nothing is sent when the helper reports no support; the user only gets a toast.
		if (!wxApiHelper.isSupported()){
			Toast.makeText(this, "未安装微信，或微信版本不支持分享到朋友圈", Toast.LENGTH_LONG).show();
		}else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wx);
			wxApiHelper.shareWebPage(bitmap, shareUrl, title, title, isSession);
		}
	}


	/**
	 * Maps the vehicle flag to the link's tool number: 3 → 1, 5 → 2, 6 → 3, and anything else,
	 * including 0, → 0.
	 */
	private int getWapPlanTool(int flag) {
		int tool;
		switch (flag) {
		case 3:
			tool = 1;
			break;
		case 5:
			tool = 2;
			break;
		case 6:
			tool = 3;
			break;
		default:
			tool = 0;
			break;
		}
		return tool;
	}

	/**
	 * 多渠道分享
	 */
	final void multishare(){
		// Passes the title and the filter link to MultiShareActivity. The names and keys must
		// already be filled, which share does before calling here.
		MultiShareActivity.ShareData object = new MultiShareActivity.ShareData("【@行程通 方案分享】从 " + startName + " 到 " + destName + " 的坐车路线", null, getFilterUrl());
		Intent intent = new Intent(this, MultiShareActivity.class);
		intent.putExtra("object", object);
		startActivity(intent);
	}
    /**
     * Searches again with the confirmed start and destination ids, keeping the searched names and
     * the flags. Both candidates must hold qualified names by now.
     */
    final void onConfirmStartDest() {
        String startStation = QualifiedName.valueOf(startCandidate).getId();
        String destStation = QualifiedName.valueOf(destCandidate).getId();

        RouteKey route = new RouteKey(searchParams.fromName, searchParams.toName,
                startStation, destStation, searchParams.count);
        new SearchTask(route).execute();
    }

    /** The shown search once more (an old plan kept without its details). */
    final void searchAgain() {
        new SearchTask(searchParams).execute();
    }

    /** One of dialog 7's share choices, in its order. */
    final void share(int which) {
        // Refreshes keys and names first, since every branch uses them. Choices 0 and 1 fetch a
        // share path remotely, with 1 passing true; 2 copies the link; 3 sends text with the link
        // to any app that handles plain text; 4 and anything else open the multi-channel screen.
        getStEdDesc();
        if (which == 0 || which == 1) {
            new ShareTask(this, which == 1).execute();
        } else if (which == 2) {
            contextMenu.getMenuView().copyText(getFilterUrl());
        } else if (which == 3) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "【行程通方案分享】从" + startName + "到" + destName + "的坐车方案：" + getFilterUrl());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可分享的应用", Toast.LENGTH_LONG).show();
            }
        } else {
            multishare();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the class name plus the from and to ids when a plan set exists, for example
     * "PlanActivity:123->456".
     */
    @Override
    protected String getFeedbackSource() {
		StringBuilder buf = new StringBuilder();
		buf.append(getClass().getSimpleName());
		if (planSet != null) {
			buf.append(":").append(planSet.getFrom().getKey().getId());
			buf.append("->").append(planSet.getTo().getKey().getId());
		}
		return buf.toString();
    }

    /**
     * Empties and hides the group container but, unlike initPage, keeps the reference.
     */
    private void hideViewGroup() {
        if (groupView != null) {
            groupView.removeAllViews();

            groupView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a state-1 set, a summary list, is saved. Other states leave no key, so onCreate falls
     * back to the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (planSet != null && 1 == planSet.getState()) {
            outState.putSerializable("unite_id", planSet.getKey());
        }

        super.onSaveInstanceState(outState);
    }

	/**
	 * Any mode not listed below falls back to the bus icon; 2 and 64 share the metro icon.
	 */
	private int getModeImage(int mode) {
		int image = R.drawable.ic_plan_mode_bus;
		switch (mode) {
		case 2:
		case 64:
			image = R.drawable.ic_plan_mode_metro;
			break;
		case 5:
			image = R.drawable.ic_plan_mode_taxi;
			break;
		case 11:
			image = R.drawable.ic_plan_mode_night;
			break;
		case 32:
			image = R.drawable.ic_plan_mode_flight;
			break;
		case 48:
			image = R.drawable.ic_plan_mode_inlandliner;
			break;
		default:
			break;
		}
		return image;
	}

	/**
	 * Runs a long-press menu entry. The pressed view is read back from the menu view's tag. A list
	 * row's tag is its PlanViewHolder; a view tagged with an Integer is looked up in plans, and
	 * any other tag does nothing. Entry 0 sends the summary as text through the share helper, 1
	 * copies it, and 2 opens a plain-text chooser with request code 1.
	 */
	@Override
	public void onItemAction(View button, int index) {
		TrafficPlan plan;
		View datahoder = (View) contextMenu.getMenuView().getTag(R.id.longclickview);
		if (datahoder.getTag() instanceof PlanViewHolder){
			PlanViewHolder plandomain = (PlanViewHolder) datahoder.getTag();
			if (plandomain == null) {
				return;
			}
			plan = plandomain.plan;
		}else if (datahoder.getTag() instanceof Integer){
			int id = ((Integer) datahoder.getTag()).intValue();
			plan = (TrafficPlan) plans.get(id);
		}else {
			return;
		}
		if (plan == null){
			return;
		}

		// The button tag is the entry's position, in the order the entries were added in onCreate.
		Integer pos = (Integer) button.getTag();
		if (pos == 0){
			getStEdDesc();
			String text = "【行程通方案分享】从"+startName+"到"+destName+"的坐车方案：";
						WXShareHelper wxApiHelper = new WXShareHelper(this);
			if (!wxApiHelper.isSupported()){
				Toast.makeText(this, "未安装微信，或微信版本不支持分享到朋友圈", Toast.LENGTH_LONG).show();
			}else {
				wxApiHelper.sendText(text+plan.getSummary(), false);
			}
		}else if (pos == 1){
			contextMenu.getMenuView().copyText(plan.getSummary());
		}else if (pos == 2){
			String subject = "【行程通方案分享】由" + plan.getFrom().getName() + "到"+plan.getTo().getName()+"的坐车路线";
			String text = subject + "：" + plan.getSummary();

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);

			try {
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可分享的应用", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// Stores the row so onItemAction can find its plan; returning true consumes the long press
		// so no click follows.
		contextMenu.getMenuView().setTag(R.id.longclickview, view);
		contextMenu.showNearView(view);
		return true;
	}
	/**
	 * 重写菜单事件,屏蔽原生菜单.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Caches a list row's views. plan is updated on every bind, so the long-press menu reads the
	 * plan the row currently shows.
	 */
	private final class PlanViewHolder {

		TrafficPlan plan;

		TextView contentView;
		TextView timeView;
		TextView fareView;
		TextView turnView;
		ImageView modeView;
		View indicatorView;
	}

	/**
	 * 经典模式视图适配器。
	 */
	final class PlanAdapter extends BaseAdapter {
		/**
		 * Summary spans cached by position and built lazily in getView. The array is sized from
		 * getCount at construction, so a new adapter is needed whenever planSet changes, as
		 * initPage and SearchTask provide.
		 */
		private CharSequence[] contentSpans = new CharSequence[getCount()];
		
		public PlanAdapter(Context context) {
		}
		
		@Override
		public final int getCount() {
			// Reads planSet on every call, so the count follows whichever set is current.
			List ps = planSet.getPlans();
			return ps.size();
		}

		@Override
		public final TrafficPlan getItem(int position) {
			return (TrafficPlan) planSet.getPlans().get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View view, ViewGroup adapter) {
			View convertView;
			PlanViewHolder holder;
			// A recycled row reuses its holder; only a fresh row inflates the layout and looks up
			// its views.
			if (view == null) {
				convertView = inflater.inflate(R.layout.plan_item, null);
				holder = new PlanViewHolder();
				holder.contentView = (TextView) convertView.findViewById(R.id.plan_item_text);
				holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
				holder.turnView = (TextView) convertView.findViewById(R.id.tvTurn);
				holder.fareView = (TextView) convertView.findViewById(R.id.tvFare);
				holder.modeView = (ImageView) convertView.findViewById(R.id.ivMode);
				holder.indicatorView = convertView.findViewById(R.id.ivIndicator);
				convertView.setTag(holder);
			} else {
				convertView = view;
				holder = (PlanViewHolder) convertView.getTag();
			}
			TrafficPlan plan = getItem(position);
			holder.plan = plan;

			CharSequence content = contentSpans[position];

			
			// Each position's span is built once and then reused.
			if (content == null) {
				content = getPlanContentSpan(position);
				contentSpans[position] = content;
			}
			holder.contentView.setText(content);
			holder.timeView.setText("约" + AppUtils.formatDuration(plan.getDuration()));
			// Fare visibility is set both ways because a recycled row may have hidden it.
			if (plan.getFare() > 0) {
				holder.fareView.setText("约" + (plan.getFare() + 90) / 100 + "元");
				holder.fareView.setVisibility(View.VISIBLE);
			} else {
				holder.fareView.setVisibility(View.GONE);
			}
			if (plan.getTransferCount() > 0) {
				holder.turnView.setText(new StringBuilder(String.valueOf(plan.getTransferCount())).append("次").toString());
			} else {
				holder.turnView.setText("直达");
			}
			holder.modeView.setImageResource(getModeImage(plan.getMode()));
			// For plans with no courses the indicator is hidden but keeps its space.
			if (plan.getCourses().size() <= 0)
				holder.indicatorView.setVisibility(View.INVISIBLE);
			else
				holder.indicatorView.setVisibility(View.VISIBLE);

			// Even rows get a faint black tint with alpha 0x12 and odd rows none, giving
			// alternating bands.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(0x12000000);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		
		/**
		 * Numbers the summary from 1 and strips all markup except <C>…</C>. It then copies the
		 * text between matches and colours each <C> body. Example: position 0 with summary "Take
		 * <C>L5</C> to X" gives "1. Take L5 to X" with L5 in highlightColor. Any exception falls
		 * back to the raw summary.
		 */
		final CharSequence getPlanContentSpan(int position) {
			TrafficPlan plan = getItem(position);
			CharSequence s;
			try {
				String text = new StringBuilder(String.valueOf(position + 1))
						.append(". ").append(plan.getSummary()).toString()
						.replaceAll(TAG_STRIP_REGEX, "");
				SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
				Matcher matcher = COURSE_TAG_PATTERN.matcher(text);
				int decode = 0;
				while (matcher.find()) {
					stringBuilder.append(text.substring(decode, matcher.start()));
					// COURSE_TAG_PATTERN has exactly one group, so this check always passes.
					if (matcher.groupCount() > 0) {
						String group = matcher.group(1);
						stringBuilder.append(group);
						stringBuilder.setSpan(new ForegroundColorSpan(
								highlightColor), stringBuilder.length()
								- group.length(), stringBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					decode = matcher.end();
				}
				stringBuilder.append(text.substring(decode));
				s = stringBuilder;
			} catch (Exception e) {
				s = plan.getSummary();
			}
			return s;
		}
	}

	/**
	 * Orders plans by where their first station appears in the given list, placing plans without
	 * stations after the others.
	 */
	private final class PlanComparator implements Comparator<TrafficPlan> {
	    private List startIds;

	    PlanComparator(List startPoiseCids) {
	        startIds = startPoiseCids;
	    }

	    @Override
	    public final int compare(TrafficPlan lhs, TrafficPlan rhs) {
			if (lhs.getStationNames().length == 0) {
				return 1;
			} else if (rhs.getStationNames().length == 0) {
				return -1;
			} else {
				int pos1 = startIds.indexOf(lhs.getStationNames()[0]);
				int pos2 = startIds.indexOf(rhs.getStationNames()[0]);
				if (pos1 < pos2) {
					return -1;
				} else {
					return pos1 == pos2 ? 0 : 1;
				}
			}
	    }
	}
	
	/**
	 * Runs one route search behind a loading message and applies the result by state. State 1
	 * replaces the shown set and rebuilds the page; 4 asks the user to resolve an ambiguous start
	 * or destination; 3 shows an empty list with a notice. searchParams changes only on success.
	 */
	final class SearchTask extends LoadingTask<Void, Void> {
		
		private RouteKey route;
		private TrafficPlanSet result;

		public SearchTask(RouteKey route) {
			super(PlanActivity.this, "查询中...");
			this.route = route;
		}

		@Override
		protected final Boolean doInBackground(Void... args) {
			// indexOf == 0 acts as a starts-with test on the fixed prefix; matching names are
			// logged before the search.
			if (route.fromName.indexOf("我的") == 0)
				StatLogger.onEvent(PlanActivity.this, "USED_POI", route.fromName);
			if (route.toName.indexOf("我的") == 0)
				StatLogger.onEvent(PlanActivity.this, "USED_POI", route.toName);

			result = planSearcher.findPlanSet(route);

			// A null result counts as failure.
			return (result != null) ? true : false;
		}
		
		@Override
		protected final void onCannel() {
			onFail();
		}
		
		@Override
		protected final void onFail() {
			// Failure or cancel closes the screen unless a state-1 set is already shown, so a
			// failed filter or reverse search keeps the old results.
			if (planSet == null || 1 != planSet.getState()) {
				finish();
			}
		}
		
		@Override
		protected final void onSuccess() {
			searchParams = route;
            if (1 == result.getState()) {// summary list
                // The old set is kept aside only when the object changes; if the repository
                // returned the same instance, its new stamp must not be cleared below.
                if (planSet != result) lastPlanSet = planSet;
                planSet = result;
				// Stamps and flushes the new set before clearing and flushing the old one.
				result.stampUpdated();
                result.flush();

                if (lastPlanSet != null) {
					lastPlanSet.clearUpdatedAt();
					lastPlanSet.flush();
                    lastPlanSet = null;
                }
				if (!result.isDirect() && prefs.getBoolean("show_intercity_demo", true)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("show_intercity_demo", false);
					editor.commit();
				}
				// Counts successful searches; a stored -1 stops the counting, since it is never
				// incremented.
				int planSuccess = prefs.getInt("plan_success_for_score", 0);
				if (-1 != planSuccess) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("plan_success_for_score", ++planSuccess);
					editor.commit();
				}
                initPage();
                // ReceiveService starts when the set reports pending work; this check runs after
                // the page is built.
                if (result.consumePending()) startService(new Intent(PlanActivity.this, ReceiveService.class));
            } else if (4 == result.getState()) { // ambiguity
                searchParams = route;
                planSet = result;
                // With exactly one start id that is not yet confirmed, that id becomes the start
                // candidate and only the destination is asked for; otherwise the start is asked
                // for first.
                if (result.getFromIds().length == 1 && !result.isStartConfirmed()) {
                    startCandidate = result.getFromIds()[0];
                    showDialog(5);
                } else {
                    showDialog(4);
                }
            } else if (3 == result.getState()) {
                Toast.makeText(PlanActivity.this, "抱歉主人，没有找到合适的方案……", Toast.LENGTH_LONG).show();
                planSet = result;
                if (planSet == null) {
                    // search invalid
                    finish();
                }
                // The list gets an adapter for the empty set and the group container is emptied,
                // so old rows and groups are replaced or cleared.
                PlanAdapter adapter = new PlanAdapter(PlanActivity.this);
                ListView lv = (ListView) findViewById(R.id.lvPlan);
                lv.setAdapter(adapter);
                classicalView = lv;

                hideViewGroup();
			}
        }
    }

		
	/**
	 * Fetches the share path from the remote client and, on success, hands it to shareToWX with
	 * the circle flag; failure shows a toast.
	 */
	final class ShareTask extends LoadingTask<String, Void> {

		private boolean toFriendCircle;
		private String sharePath;
		
		public ShareTask(Activity activity, boolean toFriendCircle) {
			super(activity, "请稍后...");
			this.toFriendCircle = toFriendCircle;
		}

		@Override
		protected final Boolean doInBackground(String... args) {
			Response resp = getDataSource().getRemoteClient().invoke("getSharePath");
			// Success needs a successful response whose result is a non-empty String.
			sharePath = resp.isSuccess() && resp.result instanceof String ? (String) resp.result : null;
			return sharePath != null && !CodecUtil.isNullOrEmpty(sharePath) ? true : false;
		}
		
		@Override
		protected final void onSuccess() {
			shareToWX(sharePath, toFriendCircle);
		}
		
		@Override
		protected final void onFail() {
			Toast.makeText(PlanActivity.this, "加载分享路径失败，请稍后再试~", Toast.LENGTH_LONG).show();
		}
	}
}
