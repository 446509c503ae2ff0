/*
 * Shows the step-by-step detail of one traffic plan looked up from the "unite_id" intent key. It
 * fills the time, fare and walk summary, then CourseLoadTask checks the chosen alternative of
 * every course in the background; on its first success initView builds the chain of start point,
 * course segments, transfer or walk rows and end point. Per-segment views sit in segmentHolders by
 * course index, and changeSegment redraws one of them when the user picks another alternative from
 * the sliding popup list. StationLoadTask fills coachUrls for showCourse and showCoach, and
 * onClick routes every tap by view id, with request codes 2, 3 and 4 feeding results back to
 * onActivityResult.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.StatLogger;
import com.norsato.background.AwokeService;
import app.value.QualifiedName;
import com.norsato.util.StringUtils;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseList;
import com.norsato.traffic.CourseStop;
import com.norsato.traffic.LineInfo;
import com.norsato.traffic.TrafficPlan;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.FloatingActionMenu;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.app.SlidingMenuHelper;
import com.norsato.ui.myview.PlanSegmentTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PlanDetailActivity extends BaseActivity implements FloatingActionMenu.ActionCallback, AdapterView.OnItemClickListener{
	TrafficPlan plan;
	SharedPreferences prefs;
	/**
	 * Per-course description string published by StationLoadTask; a non-blank entry makes
	 * showCoach open it as a URI and makes showCourse ask for confirmation first.
	 */
	private String[] coachUrls;
	/**
	 * One SegmentHolder per course, at the same index as plan.getCourses(); changeSegment and
	 * onClick look holders up by that index.
	 */
	private List segmentHolders;
	private LayoutInflater inflater;
	/**
	 * For each course, which alternative of its CourseList is shown; CourseLoadTask.onSuccess
	 * replaces the whole array rather than editing it in place.
	 */
	private int[] courseIndexes;
	/**
	 * Set at the end of initView; it decides whether CourseLoadTask builds the whole view or
	 * redraws one segment, and it gates the share dialog.
	 */
	private boolean viewReady;
	private ListView courseListView;
	/**
	 * Makes the THROUGH_STATION event log at most once per activity instance.
	 */
	private boolean stationTracked;
	private View favoriteButton;
	private SlidingMenuHelper coursePopup;
	/**
	 * Course index whose alternatives currently fill courseListView, or -1 before any popup has
	 * been opened; onItemClick writes the picked position into this slot.
	 */
	private int expandedSegment;
	/**
	 * True from launching PlanMapActivity until its result (request 4) arrives, so repeated taps
	 * start only one map screen.
	 */
	private boolean mapOpening = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QualifiedName id = (QualifiedName)getIntent().getSerializableExtra("unite_id");
		plan = (TrafficPlan)getDataSource().getEntityById(id);
		setContentView(R.layout.plan_detail);
		initHeader("方案详情", true);
		
		TextView tvTime = (TextView)findViewById(R.id.tvTime);
		tvTime.setText("约"+AppUtils.formatDuration(plan.getDuration())	);
		
		TextView tvFare = (TextView)findViewById(R.id.tvFare);
		int cost = plan.getFare();
		// Fare is in hundredths; adding 90 before the integer division rounds up any remainder of
		// 10 or more, e.g. 250 becomes 340/100 = 3 while 205 becomes 295/100 = 2.
		if(cost > 0){
			cost += 90;
			tvFare.setText((new StringBuilder("约").append(cost/100).append("元"))	);
		}else{
			tvFare.setText("-");
			}
		TextView tvWalk = (TextView)findViewById(R.id.tvWalk);
		int walk = plan.getTotalDuration();
		// Zero or a negative value shows a dash instead of a number.
		tvWalk.setText((walk>0)? new StringBuilder("约").append(walk).append("米"): "-");
		
		inflater = getLayoutInflater();
		// All-zero indexes select the first alternative of every course; the layout is built only
		// when this task succeeds, and if it fails before that the activity finishes.
		new CourseLoadTask(new int[plan.getCourses().size()]).execute();
		
		prefs = getSystemPreferences();
		// Sized to the course count so StationLoadTask can store each result by course index.
		coachUrls = new String[plan.getCourses().size()];
	}
	
	/**
	 * Builds the plan chain once: a start point, the first walk or taxi row, then for each course
	 * a segment view followed by either a shared transfer view or a walk row, and finally the end
	 * point.
	 */
	private void initView(){
		TrafficPlan plan = this.plan;
		DisplayMetrics metrics = getMetrics();
		ViewGroup segmentBox = (ViewGroup) findViewById(R.id.boxPlanSegment);
		View tempView = inflater.inflate(R.layout.plan_detail_segment_point, segmentBox, false);
		segmentBox.addView(tempView);
		ImageView iv = (ImageView)tempView.findViewById(R.id.ivSegmentPoint);
		iv.setImageResource(R.drawable.plan_detail_begin);
		TextView point = (TextView) tempView.findViewById(R.id.tvPoint);
		// Alias wins over name; when both are blank the start reads as the user's own position.
		String from = StringUtils.isBlank(plan.getFrom().getAlias())?plan.getFrom().getName():plan.getFrom().getAlias();
		point.setText(StringUtils.isBlank(from)?"我的位置":from);


		tempView = inflater.inflate(R.layout.plan_detail_segment_walk, segmentBox, false);
		segmentBox.addView(tempView);

		TextView tvWalk = (TextView) tempView.findViewById(R.id.tvWalk);
		// A type 0 leg is a walk of getCountAt meters and a type 1 leg a taxi ride; other types
		// leave the row text unset here.
		if(plan.getTypeAt(0)==0){
			String name = plan.getNameAt(0);
			StringBuilder temp;
			if(plan.getCountAt(0) > 0){
				temp = new StringBuilder(String.valueOf(name)).append("走约").append(plan.getCountAt(0)).append("米");
			}else{
				temp = new StringBuilder(String.valueOf(name)).append("走到");
			}
			tvWalk.setText(temp);
		}else if(1==plan.getTypeAt(0)){
			// Integer division by 100 then float division by 10 gives kilometres to one decimal,
			// e.g. 2350 gives 23 and then 2.3.
			tvWalk.setText(new StringBuilder("打的").append(plan.getCountAt(0)>0?(plan.getCountAt(0)/100/10.0f)+"公里":""));
		}
		
		// The map icon appears only on flagged plans, and on a non-direct plan not on a type 2
		// leg; its tag is the leg index passed to PlanMapActivity.
		if((plan.isDirect() || 2 != plan.getTypeAt(0)) && plan.isFlagged())
		{
			View iv_map = tempView.findViewById(R.id.ivMap);
			iv_map.setOnClickListener(this);
			iv_map.setTag(0);
			iv_map.setVisibility(View.VISIBLE);
		}
		
		List cs = plan.getCourses();

		List extras = plan.getExtras();
		String[] stationes = (String[]) extras.toArray(new String[0]);
		this.segmentHolders = new ArrayList(cs.size());
		
		//数据是否完整
		if((cs.size()-1) * 2 + 1 > extras.size()-1){
		    Toast.makeText(this, "数据不完整", Toast.LENGTH_LONG).show();
		    finish();
		    return;
		}
		
		//构造视图
		int courseSize = cs.size();
		
		// isTurn and turnBottom carry the transfer view made for the previous course into the next
		// iteration.
		boolean isTurn = false;
		View turnBottom = null;
		for(int i=0; i< courseSize; i++){
			boolean isDirectTurn = i<courseSize-1;
			if(isDirectTurn){
				// A direct transfer, with no walk row between two courses, happens when the next
				// leg is type 3 or when this course's down station equals the next course's up
				// station.
				isDirectTurn = 3==plan.getTypeAt(i+1)?true:((String)extras.get(i*2+1)).equals(extras.get(i*2+2));
			}
			// Picks the alternative chosen in courseIndexes from the one-course list built for
			// this segment.
			Course course = (CourseList.of(Collections.singletonList(plan.getCourses().get(i)))).get(courseIndexes[i]);
			tempView = inflater.inflate(R.layout.plan_detail_segment, segmentBox, false);
			segmentBox.addView(tempView);
			PlanSegmentTextView header = (PlanSegmentTextView) tempView.findViewById(R.id.tvCourseName);
			header.setTag(i);
			// Only surface courses with more than one alternative get the more icon and open the
			// alternatives popup on tap.
			if(course.isSurface()&&(CourseList.of(Collections.singletonList(plan.getCourses().get(i)))).size()>1){
				header.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more, 0, 0);
				header.setOnClickListener(this);
			}
			
			int p =AppUtils.dipToPx(metrics, 6);
			TextView tvUpStation = (TextView) tempView.findViewById(R.id.tvUpStationName);
			TextView tvUp = (TextView) tempView.findViewById(R.id.tvUpTips);
			// After a direct transfer the up station already shows in the transfer view, so it is
			// hidden and the header links to that view's lower half.
			if(isTurn){//完全复用上一段的资源
				tvUpStation.setVisibility(View.GONE);
				tvUp.setVisibility(View.GONE);
				header.setBackgroundResource(getCourseMiddleBgResources(course.getType()));
				header.setPadding(p, 0, p, 0);
				header.addLinkedView(turnBottom);
			}else{
				tvUpStation.setText(QualifiedName.valueOf(stationes[i*2]).getSuffix());
				tvUpStation.setBackgroundResource(getStationBgResources(course.getType()));
				tvUp.setText(getUpString(course.getType()));
				header.setBackgroundResource(getCourseBgResources(course.getType()));
				header.setPadding(p, p*2, p, 0);
			}

			SegmentHolder holder = new SegmentHolder();
			holder.showCourseButton = (TextView)tempView.findViewById(R.id.btnShowCourse);
			
			holder.segmentNameView = header;
			holder.infoView =  (TextView)tempView.findViewById(R.id.tvCourseInfo);
			holder.stationBox = (ViewGroup)tempView.findViewById(R.id.boxStation);
			holder.stationBox.setVisibility(View.GONE);
			holder.indicator = (ImageView)tempView.findViewById(R.id.ivIndicator);
			
			// The holder must be in the list before changeSegment runs, because changeSegment
			// fetches it by index i.
			segmentHolders.add(holder);
			changeSegment(i, course);
			TextView tvDownStation = (TextView) tempView.findViewById(R.id.tvDownStationName);
			TextView tvDown = (TextView) tempView.findViewById(R.id.tvDownTips);
			if(isDirectTurn){//直接换乘，共用中间的部分
				tvDownStation.setVisibility(View.GONE);
				tvDown.setVisibility(View.GONE);
				
				tempView = inflater.inflate(R.layout.plan_detail_segment_turn, segmentBox, false);
				segmentBox.addView(tempView);
				
				View top = tempView.findViewById(R.id.plan_detail_turn_top);
				top.setBackgroundResource(getTurnTopResources(course.getType()));
				header.addLinkedView(top);
				
				TextView tvTurnStation =  (TextView) tempView.findViewById(R.id.tvTurnStationName);
				tvTurnStation.setText(QualifiedName.valueOf(stationes[i*2+1]).getSuffix());
				tvTurnStation.setBackgroundResource(R.color.segment_point_bg);
				
				turnBottom =  tempView.findViewById(R.id.plan_detail_turn_bottom);
				// course now holds the next segment's chosen alternative, so the transfer's lower
				// half takes that course's colour.
				course = (CourseList.of(Collections.singletonList(plan.getCourses().get(i+1)))).get(courseIndexes[i+1]);
				turnBottom.setBackgroundResource(getTurnBottomResources(course.getType()));
				
				isTurn = true;
			}else{
				tvDownStation.setText(QualifiedName.valueOf(stationes[i*2+1]).getSuffix());
				tvDownStation.setBackgroundResource(getStationBgResources(course.getType()));
				tvDown.setText(getDownString(course.getType()));
							
				isTurn = false;
				turnBottom = null;
				tempView = inflater.inflate(R.layout.plan_detail_segment_walk, segmentBox, false);
				segmentBox.addView(tempView);
				
				View top = tempView.findViewById(R.id.plan_detail_walk_top);
				top.setBackgroundResource(getWalkResources(course.getType()));
				header.addLinkedView(top);
				
				TextView tvWalk2 = (TextView) tempView.findViewById(R.id.tvWalk);
				// The walk row after course i describes leg i+1; a type 2 leg between courses of a
				// non-direct plan reads as a plain continuation.
				if(plan.getTypeAt(i+1)==0){
					int c = plan.getCountAt(i+1);
					String name = plan.getNameAt(i+1);
					if(c > 0){
						tvWalk2.setText(new StringBuilder(String.valueOf(name)).append("走约").append(c).append("米"));
					}else{
						tvWalk2.setText(new StringBuilder(String.valueOf(name)).append("走到"));
					}
				}else if(1==plan.getTypeAt(i+1)){
					tvWalk2.setText(new StringBuilder("打的").append(plan.getCountAt(i+1)>0?(plan.getCountAt(i+1)/100/10.0f)+"公里":""));
				}else if(i<courseSize-1&&!plan.isDirect()&&2==plan.getTypeAt(i+1)){
					tvWalk2.setText("再到");					
				}

				if((plan.isDirect() || 2 != plan.getTypeAt(i+1)) && plan.isFlagged())
				{
					View iv_map = tempView.findViewById(R.id.ivMap);
					iv_map.setOnClickListener(this);
					iv_map.setTag(i+1);
					iv_map.setVisibility(View.VISIBLE);
				}
				
			}
		}

		tempView = inflater.inflate(R.layout.plan_detail_segment_point, segmentBox, false);
		segmentBox.addView(tempView);
		iv = (ImageView)tempView.findViewById(R.id.ivSegmentPoint);
		iv.setImageResource(R.drawable.plan_detail_end);
		
		point = (TextView) tempView.findViewById(R.id.tvPoint);
		point.setText(StringUtils.isBlank(plan.getTo().getAlias())?plan.getTo().getName():plan.getTo().getAlias());
		//收藏按钮
		favoriteButton = findViewById(R.id.btnFavorites);
		// Having a plan time is what marks the plan as a favourite.
		favoriteButton.setSelected(plan.hasPlanTime());
		favoriteButton.setOnClickListener(this);
		
		
		//悬浮菜单
		FloatingActionMenu topMenu = new FloatingActionMenu(this);
		topMenu.setActionListener(R.id.btnAwoke,this);
		topMenu.setActionListener(R.id.btnShare,this);
		topMenu.setActionListener(R.id.btnFeedback,this);

		courseListView = (ListView)findViewById(R.id.lvCourse);
		courseListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		courseListView.setOnItemClickListener(this);
		// -1 matches no course, so the first title tap always loads the adapter.
		expandedSegment = -1;
		
		coursePopup = new SlidingMenuHelper(this, AppUtils.dipToPx(metrics, 84));
		
		// From here on CourseLoadTask only redraws a single segment.
		viewReady = true;
		
		new StationLoadTask().execute();
		
		// The guide keeps appearing until onActivityResult receives request 3, which stores the
		// flag as false whatever the result code.
		if(prefs.getBoolean("guide_plan_detail2", true)){
			Intent i = new Intent(this, GuideActivity.class);
			i.putExtra("object", R.drawable.guide_plan_detail);
			startActivityForResult(i, 3);
		}
	}
	
	/**
	 * Flights board a plane, ship types board a vessel, and every other type boards a vehicle.
	 */
	private String getUpString(String type){
		String up;
		if("flight".equals(type)){
			up = "登机";
		}else if(Course.isShipType(type)){
			up = "登船";
		}else{
			up = "上车";
		}
		return up;
	}

	/**
	 * Flights and ships use an arrival word; every other type uses a word for getting off.
	 */
	private String getDownString(String type){
		String down;
		if("flight".equals(type)||Course.isShipType(type)){
			down = "到达";
		}else{
			down = "下车";
		}
		return down;
	}
	
	/**
	 * Redraws the holder at index for the given alternative; it serves both the first build and
	 * later reselection, which is why the station box is cleared before refilling.
	 */
	private void changeSegment(int index, Course course){
		if(course.isSurface()){
			SegmentHolder holder = (SegmentHolder)segmentHolders.get(index);
			holder.segmentNameView.setWrappedText(course.getName());
			List extras = plan.getExtras();

			final List<CourseStop> cStations = subStation(course, (String)extras.get(index*2), (String)extras.get(index*2+1));
			// Stops include both ends, so 4 stops from up to down read as 3 stations.
			holder.infoView.setText("坐"+(cStations.size()-1)+"站");
			holder.stationBox.removeAllViews();
			// Only intermediate stops are listed, since the first and last already show as up and
			// down stations; a show-course button closes the list.
			if(cStations.size() > 2){
				for(int i=1;i< cStations.size()-1;i++){
					final CourseStop cStation = cStations.get(i);
					TextView tvStation = (TextView)inflater.inflate(R.layout.plan_detail_station_item, holder.stationBox, false);
					holder.stationBox.addView(tvStation);
					tvStation.setText(cStation.getName());
				}
				TextView showCourseButton = (TextView)inflater.inflate(R.layout.plan_detail_show_course, holder.stationBox, false);
				holder.stationBox.addView(showCourseButton);
				showCourseButton.setTag(index);
				showCourseButton.setOnClickListener(this);
				holder.indicator.setTag(index);
				holder.indicator.setOnClickListener(this);
				holder.indicator.setVisibility(View.VISIBLE);
				holder.showCourseButton.setVisibility(View.GONE);
			}else{
				holder.stationBox.setVisibility(View.GONE);
				holder.infoView.setVisibility(View.VISIBLE);
				holder.indicator.setVisibility(View.GONE);
				holder.showCourseButton.setTag(index);
				holder.showCourseButton.setOnClickListener(this);
				holder.showCourseButton.setVisibility(View.VISIBLE);
			}
		}else{
			// Non-surface courses show an icon resolved from the type string by
			// TransportIconGetter above the type name, and their button leads to the timetable.
			TransportIconGetter iconGetter = new TransportIconGetter(this);
			CharSequence cs = Html.fromHtml("<img src='"+course.getType()+"' /><br>"+getCourseTypeName(course), iconGetter, null);
			SegmentHolder holder = (SegmentHolder)segmentHolders.get(index);
			holder.segmentNameView.setWrappedText(cs);
			holder.infoView.setText("到");
			holder.stationBox.removeAllViews();
			holder.indicator.setVisibility(View.GONE);
			holder.showCourseButton.setVisibility(View.VISIBLE);
			holder.showCourseButton.setText("班次详情"+">>");
			holder.showCourseButton.setTag(index);
			holder.showCourseButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Prefers the course's own type name and falls back to a fixed name per known type, or an
	 * empty string for any other type.
	 */
	private String getCourseTypeName(Course course){
		String name = course.getTypeName();
		if(name == null){
			String type = course.getType();
			if("coach".equals(type)){
				name = "长途汽车";
			}else if("train".equals(type)){
				name = "火车";
			}else if("flight".equals(type)){
				name = "飞机";
			}else if("ferry".equals(type)){
				name = "渡轮";
			}else{
				name = "";
			}
		}
		return name;
	}
	
	/**
	 * Returns the course stops from the up station through the down station, both included,
	 * matching on plain ids. If the up station is never found the list is empty; if the down
	 * station is missing the list runs to the last stop.
	 */
	private List subStation(Course course, String up, String down){
		String upName = QualifiedName.valueOf(up).getPlainId();
		String downName = QualifiedName.valueOf(down).getPlainId();
		List sts = course.getStations();
		ArrayList subs = new ArrayList(sts.size());//按可能的最大空间申请
		boolean find = false;
		CourseStop st;
		for(Iterator i=sts.iterator();i.hasNext();){
			st = (CourseStop)i.next();
			if(!find){
				if(st.stationRef.getPlainId().equals(upName)){
					find = true;
				}else{
					continue;
				}
			}
			subs.add(st);
			if(st.stationRef.getPlainId().equals(downName)){
				break;
			}
		}
		subs.trimToSize();
		return subs;
	}

	/**
	 * Groups bus with coach and metro with train; flight has its own drawable, and every other
	 * type, ships included, falls to the inland liner one. The sibling resource methods below keep
	 * the same grouping.
	 */
	private int getCourseBgResources(String type){		
		int id;
		if("bus".equals(type) || "coach".equals(type)){
			id = R.drawable.plan_detail_segment_bus;
		}else if("metro".equals(type) || "train".equals(type)){
			id = R.drawable.plan_detail_segment_train;
		}else if("flight".equals(type)){
			id = R.drawable.plan_detail_segment_flight;
		}else{
			id = R.drawable.plan_detail_segment_inlandliner;
		}
		return id;
	}
	
	private int getCourseMiddleBgResources(String type){		
		int id;
		if("bus".equals(type) || "coach".equals(type)){
			id = R.drawable.plan_detail_segment_bus_middle;
		}else if("metro".equals(type) || "train".equals(type)){
			id = R.drawable.plan_detail_segment_train_middle;
		}else if("flight".equals(type)){
			id = R.drawable.plan_detail_segment_flight_middle;
		}else{
			id = R.drawable.plan_detail_segment_inlandliner_middle;
		}
		return id;
	}
	
	private int getTurnTopResources(String type){		
		int id;
		if("bus".equals(type) || "coach".equals(type)){
			id = R.drawable.plan_detail_segment_turn_top_bus;
		}else if("metro".equals(type) || "train".equals(type)){
			id = R.drawable.plan_detail_segment_turn_top_train;
		}else if("flight".equals(type)){
			id = R.drawable.plan_detail_segment_turn_top_flight;
		}else{
			id = R.drawable.plan_detail_segment_turn_top_inlandliner;
		}
		return id;
	}
	
	private int getTurnBottomResources(String type){
		int id;
		if("bus".equals(type) || "coach".equals(type)){
			id = R.drawable.plan_detail_segment_turn_bottom_bus;
		}else if("metro".equals(type) || "train".equals(type)){
			id = R.drawable.plan_detail_segment_turn_bottom_train;
		}else if("flight".equals(type)){
			id = R.drawable.plan_detail_segment_turn_bottom_flight;
		}else{
			id = R.drawable.plan_detail_segment_turn_bottom_inlandliner;
		}
		return id;
	}
	
	/**
	 * Walk rows reuse the transfer top drawable of the course above them.
	 */
	private int getWalkResources(String type){
		return getTurnTopResources(type);
	}

	private int getStationBgResources(String type){	
		int id;
		if("bus".equals(type) || "coach".equals(type)){
			id = R.color.segment_bus_bg;
		}else if("metro".equals(type) || "train".equals(type)){
			id = R.color.segment_train_bg;
		}else if("flight".equals(type)){
			id = R.color.segment_flight_bg;
		}else{
			id = R.color.segment_inlandliner_bg;
		}
		return id;
	}
	
	@Override
	public void onClick(View v) {
		// Segment-related views carry their course index as an Integer tag, set when they were
		// laid out.
		int id = v.getId();
		if(R.id.ivIndicator == id){
			int index = (Integer)v.getTag();
			SegmentHolder holder = (SegmentHolder)segmentHolders.get(index);
			// An empty station box means there is nothing to expand, so the tap opens the course
			// instead.
			if(holder.stationBox.getChildCount() <= 0){
				showCourse(index);
				return;
			}
			// The indicator's selected state is the expanded flag: when expanded, the stop list
			// replaces the info line.
			if(holder.indicator.isSelected()){
				holder.indicator.setSelected(false);
				holder.infoView.setVisibility(View.VISIBLE);
				holder.stationBox.setVisibility(View.GONE);
			}else{
				holder.indicator.setSelected(true);
				holder.infoView.setVisibility(View.GONE);
				holder.stationBox.setVisibility(View.VISIBLE);
				if(!stationTracked)
				{
					stationTracked = true;
					StatLogger.onEvent(this, "THROUGH_STATION", null);

				}

			}
		}else if(R.id.tvCourseName == id){
			int index = (Integer)v.getTag();
			// Tapping the same title while the popup is open closes it; any other case opens the
			// popup for this segment.
			if(coursePopup.isOpen() && expandedSegment == index){
				coursePopup.close();
			}else{			
				if(expandedSegment != index){//换了数据源
					// The adapter is rebuilt only when the segment changes; the current
					// alternative is then checked so the list shows the selection.
					List names = Arrays.asList((CourseList.of(Collections.singletonList(plan.getCourses().get(index)))).getStationNames());
					courseListView.setAdapter(new CourseListAdapter(names));
					expandedSegment = index;
				}
				courseListView.setItemChecked(courseIndexes[index], true);
				coursePopup.open();
			}
		}else if(R.id.ivMap == id){
			// Request 4 clears this guard in onActivityResult.
			if(!mapOpening)
			{
				mapOpening = true;
				int index = (Integer) v.getTag();
				startActivityForResult(
						new Intent(this, PlanMapActivity.class)
						.putExtra("unite_id", plan.getKey())
						.putExtra("index", index)
						, 4);
			}
		}else if(R.id.btnAwoke == id){
			Intent i = new Intent(this, PlanAwokeActivity.class);
			i.putExtra("unite_id", plan.getKey());
			startActivityForResult(i, 2);
		}else if(R.id.btnShare == id){
			showDialog(1);
		}else if(R.id.btnFeedback == id){
			goToFeedback();
		}else if(R.id.btnShowCourse == id){
			int index = (Integer)v.getTag();
			showCourse(index);
		}else if(R.id.btnFavorites == id){
			// A plan without a plan time is not yet a favourite. flush runs after either
			// branch so the toggle is stored.
			if(!plan.hasPlanTime()){
				plan.stampPlanTime();
				v.setSelected(true);
				Toast.makeText(this, "你把这条方案放到了收藏夹", Toast.LENGTH_LONG).show();
				StatLogger.onEvent(this, "FAV_PLAN", null);
			}else{
				plan.clearPlanTime();
				v.setSelected(false);
				Toast.makeText(this, "你把这条方案扔出了收藏夹", Toast.LENGTH_LONG).show();
				StatLogger.onEvent(this, "UNFAV_PLAN", null);
			}
			plan.flush();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the alarm screen: on OK its chosen ids are passed on to AwokeService with
		// option 1.
		if(2 == requestCode){
			if(Activity.RESULT_OK == resultCode){
				ArrayList<String> ids = data.getStringArrayListExtra("unite_ids");
				Intent i = new Intent(this, AwokeService.class);
				i.putStringArrayListExtra("unite_ids", ids);
				i.putExtra("option", 1);
				startService(i);
			}			
		}else if(3 == requestCode){
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("guide_plan_detail2", false);
			ed.commit();
		}else if(4 == requestCode)
		{
			mapOpening = false;
		}

	}
	
	/**
	 * Surface courses open their own course screen. Other courses go to showCoach, first through a
	 * confirmation dialog when a coach URL is known and the confirm_ticket_touch preference is
	 * still true; ConfirmTicketListener receives the index.
	 */
	private void showCourse(int index){
		Course course = (CourseList.of(Collections.singletonList(plan.getCourses().get(index)))).get(courseIndexes[index]);
		if(course.isSurface()){
			Intent i = new Intent(this, CourseActivity.class);
			i.putExtra("unite_id", course.getKey());
			startActivity(i);
		}
		else{
			if(!StringUtils.isBlank(coachUrls[index])&&prefs.getBoolean("confirm_ticket_touch", true)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("现在进入【易行通手机购票】查看可选乘的班次，可登录购票。");
				builder.setPositiveButton("我知道了", new ConfirmTicketListener(this, index));
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOwnerActivity(this);
				dialog.show();
			}else{
				showCoach(index);
			}
		}
	}
	
	/**
	 * Opens coachUrls[index] with ACTION_VIEW when it is non-blank; if it is blank or starting the
	 * viewer throws, it falls back to PlanCoachsActivity for the same plan and course index.
	 */
	final void showCoach(int index){
		boolean opened = false;
		if(!StringUtils.isBlank(coachUrls[index])){
			try{
				Uri uri = Uri.parse(coachUrls[index]);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				opened = true;
			}catch (Exception e) {
				Toast.makeText(this, "找不到浏览器", Toast.LENGTH_LONG).show();
			}
		}

		if(!opened){
			Intent i = new Intent(this, PlanCoachsActivity.class);
			i.putExtra("unite_id", plan.getKey());
			i.putExtra("index", index);
			startActivity(i);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The share chooser is built only after initView; PlanDetailShareListener handles the five
		// choices by position.
		if(1==id && viewReady){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择");
			String[] ms = new String[]{"微信好友", "朋友圈", "复制", "其他(短信、邮件等)","一键分享"};
			builder.setItems(ms, new PlanDetailShareListener(this));
			dialog = builder.create();
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Shares a link built from the URL-encoded plain ids of origin and destination; if encoding
	 * throws, the raw ids are used instead.
	 */
	final void multishare(){
		String url;
		try{
			String from = URLEncoder.encode(plan.getFrom().getKey().getPlainId(), "utf-8");
			String to = URLEncoder.encode(plan.getTo().getKey().getPlainId(), "utf-8");
			url = new StringBuilder().append("http://www.transit.example/").append("traffic/?si=").append(from).append("&di=").append(to).toString();
		}catch (Exception e) {
			url = new StringBuilder().append("http://www.transit.example/").append("traffic/?si=").append(plan.getFrom().getKey().getPlainId()).append("&di=").append(plan.getTo().getKey().getPlainId()).toString();
		}
		MultiShareActivity.ShareData data = new MultiShareActivity.ShareData("【"+"@易行通"+" 方案分享】"+plan.getSummary(), null, url);
		Intent i = new Intent(this, MultiShareActivity.class);
		i.putExtra("object", data);
		startActivity(i);
	}

	@Override
	protected String getFeedbackSource() {
		// Formats as origin->destination:summary so feedback names the plan it came from.
		return new StringBuilder(String.valueOf(plan.getFrom().getFullName())).append("->").append(plan.getTo().getFullName()).append(":").append(plan.getSummaryHtml())
				.toString();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Works on a copy so courseIndexes stays unchanged until the load succeeds;
		// CourseLoadTask.onSuccess then compares both arrays to find the segment to redraw, and on
		// failure the old selection remains.
		int[] newIndexes = new int[courseIndexes.length];
		System.arraycopy(courseIndexes, 0, newIndexes, 0, courseIndexes.length);
		newIndexes[expandedSegment] = position;
		new CourseLoadTask(newIndexes).execute();
		coursePopup.close();
	}
	
	//--------------------------------------------------------------------------------------------
	
	private final class CourseListAdapter extends BaseAdapter{
		/**
		 * Qualified name strings, one per alternative; a row's position is the alternative index
		 * stored in courseIndexes.
		 */
		private List courses;
		
		CourseListAdapter(List courses) {
			this.courses = courses;
		}
		
		@Override
		public final int getCount() {
			return courses.size();
		}

		@Override
		public final String getItem(int position) {
			return (String)courses.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given and shows only the suffix of the qualified name.
			TextView tv;
			if(convertView == null){
				tv = (TextView)inflater.inflate(R.layout.plan_detail_course_item, parent, false);
			}else{
				tv = (TextView)convertView;
			}
			String name = QualifiedName.valueOf(getItem(position)).getSuffix();
			tv.setText(name);
			return tv;
		}

	}
	
	/**
	 * Views of one course segment that changeSegment and onClick change after layout.
	 */
	private final class SegmentHolder{
		PlanSegmentTextView segmentNameView;
		TextView showCourseButton;
		TextView infoView;
		ImageView indicator;
		ViewGroup stationBox;
	}
	
	/**
	 * Checks off the UI thread that each course's chosen alternative resolves, then either builds
	 * the whole view or redraws one segment.
	 */
	private final class CourseLoadTask extends LoadingTask<Void, Void>{
		private final PlanDetailActivity activity = PlanDetailActivity.this;
		private int[] courseIndexes;
		
		public CourseLoadTask(int[] courseIndexes) {
			super(PlanDetailActivity.this, "加载中...");
			this.courseIndexes = courseIndexes;
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			List cs = activity.plan.getCourses();
			boolean b = true;
			for(int i=0; i< cs.size(); i++){
				// Any segment whose chosen alternative is null makes the whole load report false.
				b = (CourseList.of(Collections.singletonList(cs.get(i)))).get(courseIndexes[i])==null?false:b;
			}
			return Boolean.valueOf(b);
		}

		@Override
		protected final void onSuccess() {
			if(activity.viewReady){
				// Only one entry changes per onItemClick, so the first difference names the
				// segment; if none differ, segment 0 is redrawn.
				int changeSegmentIndex = 0;
				for(int i=0; i< courseIndexes.length; i++){
					if(activity.courseIndexes[i] != courseIndexes[i]){
						changeSegmentIndex = i;
						break;
					}
				}
				activity.courseIndexes = courseIndexes;
				
				activity.changeSegment(changeSegmentIndex, (CourseList.of(Collections.singletonList(activity.plan.getCourses().get(changeSegmentIndex)))).get(courseIndexes[changeSegmentIndex]));
			}else{
				activity.courseIndexes =  courseIndexes;
				activity.initView();				
			}
		}

		@Override
		protected final void onFail() {
			Toast.makeText(activity, "加载失败", Toast.LENGTH_LONG).show();
			// onCannel finishes the activity only if the view was never built, so a failed
			// reselection keeps the page open.
			onCannel();
		}

		@Override
		protected final void onCannel() {
			if(!activity.viewReady){
				activity.finish();
			}
		}
	}
	
	/**
	 * Finds, for each course, the description of the first line segment between its up and down
	 * stations and hands it to the UI thread, which stores it in coachUrls.
	 */
	private final class StationLoadTask extends AsyncTask<Void, Object, Void>{
		private final PlanDetailActivity activity = PlanDetailActivity.this;

		@Override
		protected final Void doInBackground(Void... params) {
			TrafficPlan plan = activity.plan;
			List extras = plan.getExtras();
			for(int i=0, size = plan.getCourses().size(); i< size; i++){
				// Stops early once the activity is destroyed.
				if(activity.isDestroyed())return null;
				CourseList cs = CourseList.of(Collections.singletonList(plan.getCourses().get(i)));
				if(cs.size() == 0){
					continue;
				}
				// The first alternative is used here, not the one chosen in courseIndexes.
				Course course = cs.get(0);
				if(course != null){
					int upIndex = course.indexOfStation((String)extras.get(i*2));
					int downIndex = course.indexOfStation((String)extras.get(i*2+1));
					List sl = course.getSegments(upIndex, downIndex);
					if(sl != null && sl.size()>0){
						// Progress carries the course index and the description as a pair.
						Object[] desc = new Object[]{Integer.valueOf(i), ((LineInfo)sl.get(0)).getDescription()};
						this.publishProgress(desc);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if(!activity.isDestroyed()){
				int index = ((Integer)values[0]).intValue();
				String url = (String)values[1];
				// Runs on the UI thread; courses that publish nothing keep their initial null
				// entry.
				activity.coachUrls[index] = url;
			}
		}
		
	}

}
