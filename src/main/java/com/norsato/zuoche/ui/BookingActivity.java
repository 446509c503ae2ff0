/*
 * Drives the ticket-search screen. The user picks a start station, a destination and a depart
 * date, each in a child activity started for result, and onActivityResult writes the choice back
 * into the texts. Picked stations are cached in stationMap under their shown name, so the search
 * button can turn the visible text back into a NameValue, store the pair in a SearchTicketMode and
 * open the booking web page. A background task fills the history list, whose rows refill both
 * fields, and onResume loads a quick-ticket order on a separate thread for logged-in users.
 * historyExpanded carries the history list's hidden or shown state across child activities.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import com.umeng.analytics.MobclickAgent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.MyTabActivity;
import com.norsato.util.DateUtils;
import com.norsato.zuoche.booking.vo.OrderSummary;
import com.norsato.zuoche.config.WebPaths;
import com.norsato.zuoche.fqa.FqaMarker;
import com.norsato.zuoche.fqa.internal.FqaRepository;
import com.norsato.zuoche.traffic.SearchTicketMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.model.NameValue;
import com.norsato.zuoche.ui.param.BookingParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购票Activity
 */
public class BookingActivity extends MyTabActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MyTabActivity.TabIntentListener {

	private TextView historyText;
	private ImageView destImg;
	private ImageButton rightButton;

	ImageView ticketOptionImg;
	View quickTicketView;
	TextView quickStartText; // 出发地

	TextView quickDateText; // 日期
	TextView quickTimeText; // 时间
	private ImageView exchangeImg;

	private ListView historyList;

	private HistoryAdapter historyAdapter;
	/**
	 * The same list given to historyAdapter, so positions from onItemClick index the shown rows;
	 * null until LoadHistoryTask's onSuccess runs.
	 */
	private List historyModes;
	private TextView startText, destText;
	private TextView departText;
	private View departView;

	private View headerView;
	private View startView;
	private View destView;
	private View searchView;
	private View ticketOptionView;

	private ImageButton backButton;

	FqaRepository bookingService;

	private String themeColor;

	Animation ticketDownAnim;
	private TrafficRepository trafficService;

	OrderSummary quickTicket;

	/**
	 * 缓存选择过的站点，以站点名为键
	 */
	private Map stationMap = new HashMap();

	/**
	 * 选择日期请求码
	 */
	private final int REQ_DEPART_DATE = 1;

	/**
	 * 选择出发站点请求码
	 */
	private final int REQ_START_STATION = 2;

	/**
	 * 选择目的站点请求码
	 */
	private final int REQ_DEST_STATION = 3;

	/**
	 * Request code for the booking web page; returning from it with data calls initData again,
	 * which reloads the history list.
	 */
	private final int REQ_REFRESH = 4;
	/**
	 * Set to tomorrow in initTabViews, replaced by the date that DatePickActivity returns, and
	 * copied into BookingParams on search.
	 */
	private Date departDate;

	private TextView titleText;

	private ImageView startImg;

	private static final String EVENT_QUICK_TC = "event_quick_tickt";

	/**
	 * True after the ticket-option toggle hides the history list and false after it shows it;
	 * onActivityResult reads it to put the list back in that state.
	 */
	private boolean historyExpanded;

	/**
	 * Receives message 11 from LoadHistoryTask.onSuccess.
	 */
	Handler handler = new BookingHandler(this);



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主题颜色
		themeColor = systemManager.getUserColor();
		setContentView(R.layout.booking_view);
		// initTabViews must run before initData, because LoadHistoryTask binds its result to
		// historyList, which is looked up here.
		initTabViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume so the backgrounds and history text color below follow the
		// current user color.
		themeColor = systemManager.getUserColor();
		setBackgrounds(exchangeImg);
		setBackgrounds(startImg, destImg, headerView);
		historyText.setTextColor(Color.parseColor(CodecUtil.isNullOrEmpty(themeColor) ? "#55c677" : themeColor));

		// Only these three exact strings (case-sensitive) pick a button drawable; any other color
		// leaves the search button's background as it was.
		if (themeColor.equals("#55c677")) {
			searchView.setBackgroundResource(R.drawable.btn_green);
		} else if (themeColor.equals("#dd3f5e")) {
			searchView.setBackgroundResource(R.drawable.btn_red);
		}else if (themeColor.equals("#3398CC")) {
			searchView.setBackgroundResource(R.drawable.btn_blue);
		}
		// When logged out the quick-ticket view is hidden right away; otherwise the loader runs
		// off the UI thread.
		if (hasValidUser()) {
			// 快捷购票
			new Thread(new QuickTicketLoader(this))
					.start();

		} else {
			// 如果未登录，不显示快捷购票
			quickTicketView.setVisibility(View.GONE);
		}
	}

	@Override
	final protected void initTabViews() {
		startImg = (ImageView) findViewById(R.id.booking_start_img);

		headerView = findViewById(R.id.tvHeaderview);

		destImg = (ImageView) findViewById(R.id.booking_dest_img);
		searchView = findViewById(R.id.booking_view_search); // 购票按钮
		exchangeImg = (ImageView) findViewById(R.id.booking_img_exchange); // 转换按钮
		startView = findViewById(R.id.booking_view_start); // 出发按钮
		destView = findViewById(R.id.booking_view_dest); // 目的按钮
		backButton = (ImageButton) findViewById(R.id.btnBackOff);
		departText = (TextView) findViewById(R.id.booking_depart_txt); // 日期
		startText = (TextView) findViewById(R.id.booking_start_tv); // 出发
		destText = (TextView) findViewById(R.id.booking_dest_tv); // 目的
		departView = findViewById(R.id.booking_depart_view);
		titleText = (TextView) findViewById(R.id.tvHeaderTitle);
		historyList = (ListView) findViewById(R.id.booking_view_history);
		historyList.setOnItemClickListener(this);
		ticketOptionImg = (ImageView) findViewById(R.id.ticket_option_img);
		ticketOptionView = findViewById(R.id.ticket_option_view);
		historyText = (TextView) findViewById(R.id.booking_history_tv);

		// 快捷购票
		quickTicketView = findViewById(R.id.lv_quick_tk);
		quickTicketView.setOnClickListener(this);
		quickStartText = (TextView) findViewById(R.id.txt_st_down); // 出发地
		quickDateText = (TextView) findViewById(R.id.txt_depart_date); // 日期
		quickTimeText = (TextView) findViewById(R.id.txt_depart_time); // 时间
		rightButton = (ImageButton) findViewById(R.id.v_headRight);
		rightButton.setOnClickListener(this);

		// The default depart date is now plus one day, rolling into the next month or year when
		// needed.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		departDate = calendar.getTime();
		String departStr = AppUtils.describeDay(
				departDate,
				DateUtils.daysBetween(departDate,
						new Date()));
		// describeDay gets the date and its day difference from now; for the labels 明天 and 后天 the
		// formatted date is put in front, joined by two spaces.
		if ("明天".equals(departStr) || "后天".equals(departStr)) {
			departStr = AppUtils.formatDate(departDate) + "  "
					+ departStr;
		}
		titleText.setText("购票"); // 购票
		departText.setText(departStr); // 出发日期
		setClickListeners(searchView, startView, destView, exchangeImg,
				departView, ticketOptionView);
		// The back button is hidden on this screen.
		hideViews(new View[] { backButton });

	}

	/**
	 * Each non-null view gets the theme color as its background, or #55c677 when the color is null
	 * or empty; Color.parseColor throws on a malformed color string.
	 */
	private void setBackgrounds(View... views) {
		for (View view : views) {
			if (null != view) {
				if (!CodecUtil.isNullOrEmpty(themeColor)) {
					view.setBackgroundColor(Color.parseColor(themeColor));
				} else {
					view.setBackgroundColor(Color.parseColor("#55c677"));
				}
			}
		}
	}

	@Override
	public final void handleIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * Unlike setBackgrounds, this does not skip null views.
	 */
	private void setClickListeners(View... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	private void initData() {
		// A new adapter on every call, so a reload after REQ_REFRESH binds fresh data through
		// LoadHistoryTask.
		historyAdapter = new HistoryAdapter();
		ticketDownAnim = AnimationUtils.loadAnimation(this, R.anim.ticket_down);
		trafficService = trafficManager;
		// The cast expects the service registered under FqaMarker to be a FqaRepository.
		bookingService = (FqaRepository) serviceContainer
				.getService(FqaMarker.class);
		new LoadHistoryTask().execute();
	}

	@Override
	public void onClick(View view) {
		// Swaps the two texts. A placeholder (any text containing 输入) becomes the other side's
		// placeholder in grey, and a real name gets the dark color. Because stationMap is keyed by
		// name, swapped names still resolve on search.
		if (view == exchangeImg) {
			// 交换输入框信息
			String temp1 = startText.getText().toString();
			String temp2 = destText.getText().toString();

			if (temp2.contains("输入")) {
				temp2 = "输入出发地站点";
				startText.setTextColor(Color.parseColor("#c1c1c1"));
			} else {
				startText.setTextColor(Color.parseColor("#283c4f"));
			}
			if (temp1.contains("输入")) {
				temp1 = "输入目的地站点";
				destText.setTextColor(Color.parseColor("#c1c1c1"));
			} else {
				destText.setTextColor(Color.parseColor("#283c4f"));
			}
			startText.setText(temp2);
			destText.setText(temp1);
		} else if (view == startView) {
			// 获取出发地文本值
			String pos = CodecUtil.toString(startText.getText());
			// A placeholder is sent as an empty string so the chooser opens with no station.
			if (pos.contains("输入")) {
				pos = "";
			}
			Intent intent = new Intent(this, StationChooseActivity.class);
			intent.putExtra("station", CodecUtil.toString(pos));
			intent.putExtra("is_start", true);
			startActivityForResult(intent, REQ_START_STATION);
		} else if (view == destView) {
			// 获取目的地文本值
			String pos = CodecUtil.toString(destText.getText());
			if (pos.contains("输入")) {
				pos = "";
			}
			Intent intent = new Intent(this, StationChooseActivity.class);
			intent.putExtra("station", CodecUtil.toString(pos));
			intent.putExtra("is_start", false);
			startActivityForResult(intent, REQ_DEST_STATION);
		} else if (view == departView) {
			Intent intent = new Intent(this, DatePickActivity.class);
			intent.putExtra("fromclass", BookingActivity.class.getName());
			// The current date goes in so the picker opens on it; the choice comes back in the
			// departDate extra.
			intent.putExtra("deptDate", departDate);
			intent.putExtra("isgo", true);
			startActivityForResult(intent, REQ_DEPART_DATE);
		} else if (view == searchView) {
			// 购票
			NameValue startStation = (NameValue) stationMap.get((CodecUtil
					.toString(startText.getText())));
			NameValue destStation = (NameValue) stationMap.get((CodecUtil
					.toString(destText.getText())));
			if (startStation == null) {
				AppUtils.toast(this, "亲，还没告诉我哪里出发呢~",
						Toast.LENGTH_SHORT);
			} else if (destStation == null) {
				AppUtils.toast(this, "亲，还没告诉我要去哪里呢~",
						Toast.LENGTH_SHORT);
			} else {

				// 查询缓存
				SearchTicketMode mode = trafficService
						.getSearchTicketMode(CodecUtil
								.toString(startText.getText()) + ";"
								+ CodecUtil
										.toString(destText.getText()));
				if (mode == null) {
					mode = trafficService.getSearchTicketMode(
							(CodecUtil.toString(System.currentTimeMillis())));
				}

				// Field layout shared with onItemClick and HistoryAdapter: start holds the start
				// name, travelDate the destination name, end the start code and via the
				// destination code. Changing one of these places means changing the other two.
				mode.setStart(startStation.getName());
				mode.setTravelDate(destStation.getName());
				mode.setEnd(startStation.getValue());
				mode.setVia(destStation.getValue());
				mode.refresh();
				mode.flush();
				BookingParams bp = new BookingParams();
				// City and station both carry the station code. No separate city code is taken
				// from the station.
				bp.fromCity = startStation.getValue();
				bp.fromStation = startStation.getValue();
				bp.toCity = destStation.getValue();
				bp.toStation = destStation.getValue();
				bp.departDate = departDate;
				// URL is the site URL plus the search path; String.valueOf turns a null site URL
				// into "null".
				Intent it = new Intent(this, BookingWebActivity.class);
				it.putExtra("webUrl",
						String.valueOf(serviceContainer
								.getSiteUrl())
								+ WebPaths.BOOKING_SEARCH_PATH);

				it.putExtra("params", bp.toQuery());
				// Started with REQ_REFRESH so that a result with data reloads the history.
				startActivityForResult(it, REQ_REFRESH);
			}
		} else if (view == ticketOptionView) {
			// A shown list collapses: the arrow plays ticket_up, the list slides out and is
			// hidden, and historyExpanded becomes true. setFillAfter keeps each animation's last
			// frame.
			if (historyList.isShown()) {
				Animation mAnimation = AnimationUtils.loadAnimation(this,
						R.anim.ticket_up);// anim动画xml
				LinearInterpolator lin = new LinearInterpolator();
				mAnimation.setFillAfter(true);
				mAnimation.setInterpolator(lin);
				ticketOptionImg.startAnimation(mAnimation);

				Animation mAnimation1 = AnimationUtils.loadAnimation(this,
						R.anim.ticket_history_out);// anim动画xml
				LinearInterpolator lin1 = new LinearInterpolator();
				mAnimation1.setFillAfter(true);
				mAnimation1.setInterpolator(lin1);
				historyList.startAnimation(mAnimation1);

				hideViews(historyList);
				historyExpanded = true;
			} else {
				Animation mAnimation = AnimationUtils.loadAnimation(this,
						R.anim.ticket_down);// anim动画xml
				LinearInterpolator lin = new LinearInterpolator();
				mAnimation.setFillAfter(true);
				mAnimation.setInterpolator(lin);
				ticketOptionImg.startAnimation(mAnimation);

				Animation mAnimation1 = AnimationUtils.loadAnimation(this,
						R.anim.ticket_history_in);// anim动画xml
				LinearInterpolator lin1 = new LinearInterpolator();
				mAnimation1.setFillAfter(true);
				mAnimation1.setInterpolator(lin1);
				historyList.startAnimation(mAnimation1);

				showViews(historyList);
				historyExpanded = false;
			}
		} else if (view == quickTicketView) {
			// Taps do nothing until a quick ticket has been loaded.
			if (null == quickTicket) {
				return;
			}
			MobclickAgent.onEvent(this, EVENT_QUICK_TC);
			String url = String.valueOf(serviceContainer
					.getSiteUrl())
					+ WebPaths.ORDER_DETAIL_PATH;

			final String params = "id=" + quickTicket.orderId;

			// Login is checked again at tap time. Request code 1000 matches none of the branches
			// in onActivityResult, so returning from login only restores the history state.
			if (!hasValidUser()) {
				startActivityForResult(new Intent(BookingActivity.this,
						LoginActivity.class), 1000);
			} else {
				Intent it = new Intent(this, BookingWebActivity.class);
				it.putExtra("webUrl", url);
				it.putExtra("params", params);
				startActivity(it);
			}

		} else if (view == rightButton) {
			startActivity(new Intent(this, UserMessageActivity.class));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, including cancelled ones. It replays the arrow animation and
		// re-applies the list visibility saved in historyExpanded.
		if (historyExpanded) {
			Animation mAnimation = AnimationUtils.loadAnimation(this,
					R.anim.ticket_up);// anim动画xml
			LinearInterpolator lin = new LinearInterpolator();
			mAnimation.setFillAfter(true);
			mAnimation.setInterpolator(lin);
			ticketOptionImg.startAnimation(mAnimation);
			hideViews(historyList);
		} else {
			Animation mAnimation = AnimationUtils.loadAnimation(this,
					R.anim.ticket_down);// anim动画xml
			LinearInterpolator lin = new LinearInterpolator();
			mAnimation.setFillAfter(true);
			mAnimation.setInterpolator(lin);
			ticketOptionImg.startAnimation(mAnimation);
			showViews(historyList);
		}
		// A null data intent skips every update below, including the REQ_REFRESH reload.
		if (null != data) {
			if (REQ_DEPART_DATE == requestCode) {
				// The extra must be a serialized Date.
				departDate = (Date) data.getSerializableExtra("departDate");
				String departStr = AppUtils.describeDay(departDate, DateUtils
						.daysBetween(departDate, new Date()));
				if ("明天".equals(departStr) || "后天".equals(departStr)) {
					departStr = AppUtils.formatDate(departDate)
							+ "  " + departStr;
				}

				departText.setText(departStr);
			} else if (REQ_START_STATION == requestCode) {
				NameValue station = (NameValue) data.getSerializableExtra("stationModel");
				startText.setText(station.getName());
				startText.setTextColor(Color.parseColor("#283c4f"));
				// Registering by display name is what lets the search button resolve the shown
				// text back to its station (name and code). It also keeps working after the exchange button swaps
				// the two texts.
				stationMap.put(station.getName(), station);
			} else if (REQ_DEST_STATION == requestCode) {
				NameValue station = (NameValue) data.getSerializableExtra("stationModel");
				destText.setText(station.getName());
				destText.setTextColor(Color.parseColor("#283c4f"));
				// Same registration by name as for the start station.
				stationMap.put(station.getName(), station);
			} else if (REQ_REFRESH == requestCode) {
				initData();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Only clicks from the history adapter are handled.
		if (parent.getAdapter() == historyAdapter) {
			SearchTicketMode mode = (SearchTicketMode) historyModes
					.get(position);
			// Rebuilds each station (name and code) from the mode. Both
			// stations are registered by name so the search button can find them.
			NameValue startStation = new NameValue();
			startStation.setName(mode.getStart());
			startStation.setValue(mode.getEnd());
			NameValue destStation = new NameValue();
			destStation.setName(mode.getTravelDate());
			destStation.setValue(mode.getVia());
			startText.setText(startStation.getName());
			destText.setText(destStation.getName());
			startText.setTextColor(Color.parseColor("#283c4f"));
			destText.setTextColor(Color.parseColor("#283c4f"));
			stationMap.put(destStation.getName(), destStation);
			stationMap.put(startStation.getName(), startStation);
		}
	}

	/**
	 * 显示第一张快捷购票，没有时隐藏快捷购票
	 */
	void showQuickTicket(List list) {
		// Only the first order is shown. A null or empty list hides the view but leaves
		// quickTicket at its last value.
		if (list != null && list.size() != 0) {
			quickTicketView.setVisibility(View.VISIBLE);
			quickTicket = (OrderSummary) list.get(0);
			quickStartText.setText(quickTicket.down);
			quickDateText.setText(quickTicket.formatDepartTime());
			quickTimeText.setText(quickTicket.formatDepartTimeLocal());
		} else {
			quickTicketView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载购票历史
	 */
	final class LoadHistoryTask extends LoadTask {
		private List stations;

		@Override
		protected final Object doInBackground(Object... params) {
			// Runs off the UI thread; the Boolean result says whether any recent mode was found.
			stations = trafficService.listRecentSearchTicketModes();
			if (null != stations && stations.size() > 0) {
				return Boolean.valueOf(true);
			}
			return Boolean.valueOf(false);
		}

		public LoadHistoryTask() {
			super();
		}

		@Override
		protected final void onSuccess() {
			// The message is sent before the data is bound below.
			handler.sendEmptyMessage(11);
			// historyModes and the adapter hold the same list object, so click positions match the
			// rows.
			historyModes = stations;
			historyAdapter.setData(stations);
			historyList.setAdapter(historyAdapter);
		}
	}

	final class HistoryAdapter extends BaseAdapter {

		List items = new ArrayList();
		LayoutInflater inflater = getLayoutInflater();

		/**
		 * Keeps the given reference rather than a copy; it must be non-null, since getCount calls
		 * size on it.
		 */
		public final void setData(List items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The row position serves as its id.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a layout is inflated only when no convertView is given, and its
			// lookups are cached in a ViewHolder tag.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.ticket_history_item_view, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchTicketMode mode = (SearchTicketMode) items.get(position);
			// Shows the start name and the destination name, which is kept in travelDate.
			holder.startText.setText((mode
					.getStart()));
			holder.destText.setText((mode
					.getTravelDate()));
			return convertView;
		}

		final class ViewHolder {
			TextView startText;
			TextView destText;

			private ViewHolder(View view) {
				startText = (TextView) view
						.findViewById(R.id.ticket_history_start);
				destText = (TextView) view
						.findViewById(R.id.ticket_history_dest);
			}
		}
	}

}
