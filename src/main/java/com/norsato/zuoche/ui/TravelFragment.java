/*
 * Drives the travel home screen, where the user picks a start and an end point, swaps them and
 * launches a plan search. From here the user can also open the history, bus course, subway,
 * station and user screens. Each endpoint TextView carries its PoiInfo in its tag, and the search
 * sends the tags, not the visible text. The tags are seeded from the last known location once the
 * activity exists, replaced by results from the search screen and swapped by the exchange button.
 * The theme color from the system service is applied at creation and again each time the fragment
 * is shown.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseFragment;
import com.norsato.zuoche.ui.model.PoiInfo;
import com.norsato.zuoche.ui.model.PoiRange;

import app.cache.core.CodecUtil;
import geo.Place;
import com.umeng.analytics.MobclickAgent;

/**
 * 出行fragment
 */
@SuppressLint({ "ResourceAsColor", "UseSparseArrays" })
public class TravelFragment extends BaseFragment implements View.OnClickListener {
	
	private TextView titleText;
	private ImageButton backButton, headerRightButton;
	private View headerView;
	private View searchButton;
	private ImageView startIcon,endIcon;
	private ImageView exchangeImage;
	private TextView startText, endText;//起点，终点
	
	private View startSearchView, destSearchView;
	private View historyView;
	private View subwayView,busView,stationView;
	private View exchangeButton;

	// City of the last known location, set in onActivityCreated and stored in both initial
	// endpoint tags.
	private String cityName;
	private Place currentLocation;
	private String themeColor;

	/**
	 * 应用主题颜色
	 */
	private void applyThemeColor() {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// stored color must be a valid color string.
		themeColor = ((CityVisibility)systemService).getUserColor();

		for (View view : new View[]{startIcon,endIcon,exchangeImage,headerView}) {
			view.setBackgroundColor(Color.parseColor(themeColor));
		}

		// Only three colors have matching button drawables; any other color leaves the search
		// button's background as it was.
		if(themeColor.equals("#55c677")){
			searchButton.setBackgroundResource(R.drawable.btn_green);
		}else if(themeColor.equals("#dd3f5e")){
			searchButton.setBackgroundResource(R.drawable.btn_red);
		}else if(themeColor.equals("#3398CC")){
			searchButton.setBackgroundResource(R.drawable.btn_blue);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 加载当前用户数据
		applyThemeColor();
		currentLocation = ((CityVisibility) systemService).getLastLocationPosition();
		cityName = ((CityVisibility) systemService).getLastLocationCity();
		// Start and end get separate PoiInfo objects, so a later change to one tag does not alter
		// the other.
		PoiInfo pi1 = new PoiInfo(currentLocation.toString(), "", "", cityName);
		PoiInfo pi2 = new PoiInfo(currentLocation.toString(), "", "", cityName);
		startText.setTag(pi1);
		endText.setTag(pi2);
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 answered with 111 fills the start, and request 12 answered with 113 fills the
		// end. Other pairs are ignored, as is a result that carries no PoiInfo.
		if(requestCode== 11 && resultCode== 111){
			PoiInfo inputStart = (PoiInfo) data.getSerializableExtra("searchParam");
			if(inputStart!=null){
				startText.setText(inputStart.getName());
				startText.setTag(inputStart);
			}
		}else if(requestCode== 12 && resultCode== 113){
			PoiInfo inputEnd = (PoiInfo) data.getSerializableExtra("searchParam");
			if(inputEnd!=null){
				endText.setText(inputEnd.getName());
				endText.setTag(inputEnd);
			}
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onClick(View v) {
		if(v == startSearchView){//起点
			MobclickAgent.onEvent(getActivity(), "event_poi_input");
			// The last argument marks which endpoint is being edited: true for the start here,
			// false for the end below. Both current tags are passed either way.
			PoiRange gs = PoiRange.create((PoiInfo) startText.getTag(), (PoiInfo) endText.getTag(),true);
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("startDestParam", gs);
			intent.putExtra("source", TravelFragment.class.getName());
			startActivityForResult(intent, 11);

		}else if(v == destSearchView){//终点
			MobclickAgent.onEvent(getActivity(), "event_poi_input");
			PoiRange gs = PoiRange.create((PoiInfo)startText.getTag(), (PoiInfo)endText.getTag(),false);
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("startDestParam", gs);
			intent.putExtra("source", TravelFragment.class.getName());
			startActivityForResult(intent, 12);
		}else if(v == searchButton){//点击搜索
			Intent intent = new Intent(getActivity(), PlanListActivity.class);
			PoiInfo from = (PoiInfo) startText.getTag();
			PoiInfo to = (PoiInfo) endText.getTag();
			// Validation uses the tagged names, not the label text. An empty name, or a start
			// equal to the end by name, stops the search with a toast.
			String fromName = from.getName();
			String toName = to.getName();
			if(CodecUtil.isNullOrEmpty(fromName)){
				showToast("请输入出发地");
				return;
			}
			if(CodecUtil.isNullOrEmpty(toName)){
				showToast("请输入目的地");
				return;
			}
			if (fromName.equals(toName)){
				showToast("出发地和目的地相同了");
				return;
			}
			PoiRange param = new PoiRange();
			param.to=to;
			param.from=from;
			param.flag=true;
			intent.putExtra("startDestParam", param);
			startActivity(intent);
		}else if(v == exchangeButton) {//点击对换
			// The labels are swapped as trimmed text, then the tags are swapped through copies.
			// setText does not touch the tags, so endText's tag still holds the old end when it is
			// copied.
			String start = CodecUtil.toString(startText.getText()).trim(),end = CodecUtil.toString(endText.getText()).trim();
			startText.setText(end);
			endText.setText(start);
			// 交换tag里面的数据对象
			PoiInfo to = PoiInfo.copy((PoiInfo) endText.getTag());
			PoiInfo from = PoiInfo.copy((PoiInfo) startText.getTag());
			startText.setTag(to);
			endText.setTag(from);

		}else if(v == historyView){//历史
			MobclickAgent.onEvent(getActivity(), "event_planset_history");
			startActivity(new Intent(getActivity(), HistorySearchActivity.class));
		}else if(v==busView){//汽车查询
			MobclickAgent.onEvent(getActivity(), "event_course");
			startActivity(new Intent(getActivity(),SearchCourseActivity.class));
		}else if(v==subwayView){
			MobclickAgent.onEvent(getActivity(), "event_metro_map");
			Intent intent=new Intent(getActivity(),SearchSubwayActivity.class);
			startActivity(intent);
		}else if(v==stationView){
			MobclickAgent.onEvent(getActivity(), "event_station");
			Intent intent=new Intent(getActivity(),SearchStationActivity.class);
			startActivity(intent);
		}else if(v==headerRightButton){//右键进入用户信息界面
			startActivity(new Intent(getActivity(), UserMessageActivity.class));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.travel_view, container, false);
		// 查询及对换
		searchButton = view.findViewById(R.id.travel_view_search);
		startIcon = (ImageView)view.findViewById(R.id.travelview_start_icon);
		endIcon = (ImageView)view.findViewById(R.id.travelview_end_icon);
		exchangeImage = (ImageView)view.findViewById(R.id.travel_view_img_exchange);
		startSearchView = view.findViewById(R.id.travel_view_search_start);			// 点击查询起点
		destSearchView = view.findViewById(R.id.travel_view_dest);					// 点击查询终点

		subwayView = view.findViewById(R.id.travel_view_subway);
		busView = view.findViewById(R.id.travel_view_bus);
		stationView=view.findViewById(R.id.travel_view_sstation);

		startText = (TextView)view.findViewById(R.id.travelview_start_tv);
		endText = (TextView)view.findViewById(R.id.travelview_end_tv);

		historyView = view.findViewById(R.id.travel_view_history);					// 历史记录
		exchangeButton = view.findViewById(R.id.travel_view_exchange);	// 点击交换起点、终点
		
		// left 
		backButton = (ImageButton)view.findViewById(R.id.btnBackOff);
		// right 
		headerRightButton = (ImageButton)view.findViewById(R.id.v_headRight);
		// title
		titleText = (TextView)view.findViewById(R.id.tvHeaderTitle);
		headerView = view.findViewById(R.id.tvHeaderview);
		titleText.setText("出行");

		// Every clickable view routes to onClick, which tells them apart by identity.
		View[] views = new View[]{backButton,headerRightButton, searchButton, 
									startSearchView, destSearchView, 
									subwayView,busView,stationView,historyView,
									exchangeButton}; 
		for(View v : views) {
			v.setOnClickListener(this);
		}
		
		// The back and right header buttons get listeners but start out hidden.
		hide(backButton, headerRightButton);
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reapplies the theme whenever the fragment becomes visible again, so a color changed
		// elsewhere is picked up.
		if(hidden==false){
			applyThemeColor();
		}
	}

}
