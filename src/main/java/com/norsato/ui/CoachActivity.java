/*
 * Shows the details of one transport run: a title, an operator logo for flights, a collapsible
 * fare list, a list of stops with times, and buttons for comments, feedback and an optional
 * purchase link. The course is looked up by the "unite_id" extra, and the chosen line comes from
 * the "object" extra. The stop list comes from course.buildSegments, except for trains, where a
 * background task replaces it with course.getSegmentsFor and refreshes the list. StayAdapter
 * renders the stop rows, and TrainStayAdapter adds a mileage column.
 */
package com.norsato.ui;

import com.norsato.util.StringUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.util.TimeOffset;
import app.value.QualifiedName;
import app.cache.core.CodecUtil;
import com.norsato.traffic.Course;
import com.norsato.traffic.IntTriple;
import com.norsato.traffic.LineInfo;
import com.norsato.traffic.TypedValue2;
import com.norsato.ui.app.ClickBinder;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

import java.util.List;

public class CoachActivity extends BaseActivity implements View.OnClickListener {
	private Course course;
	private LineInfo selectedItem;
	/**
	 * IntTriple rows whose first value is the departure offset, second the arrival offset and
	 * third the train mileage; replaced by LoadStaysTask for trains.
	 */
	private List stays;

	private LayoutInflater inflater;
	private ListView stayListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QualifiedName uid = (QualifiedName) getIntent().getSerializableExtra("unite_id");
		this.course = (Course) getDataSource().getEntityById(uid);
		this.selectedItem = (LineInfo) getIntent().getSerializableExtra("object");
		// Stays must be set before any adapter is attached, since getCount reads this list.
		this.stays = course.buildSegments(selectedItem);

		setContentView(R.layout.coach);
		initHeader("班次详情", true);
		inflater = getLayoutInflater();

		// The line's own name is preferred, and the course name is used when it is empty.
		String indexName = CodecUtil.isNullOrEmpty(selectedItem.getName()) ? course.getName() : selectedItem.getName();
		TextView titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(indexName);
		// getTitleIcon returns 0 for an unknown type, which leaves the title without a left
		// drawable.
		titleView.setCompoundDrawablesWithIntrinsicBounds(getTitleIcon(this.course.getType()), 0, 0, 0);
		{
			if ("flight".equals(course.getType())) {
				findViewById(R.id.boxCompany).setVisibility(View.VISIBLE);
				ImageView iconView = (ImageView) findViewById(R.id.ivIcon);
				TextView companyView = (TextView) findViewById(R.id.tvCompany);
				String code = course.getOperator();
				// The operator code names both the bitmap asset and the shown company text.
				iconView.setImageBitmap(AppUtils.loadAssetBitmap(code, getAssets()));
				companyView.setText(code);
			}
		}
		// 票价
		if (!StringUtils.isEmpty(selectedItem.getStops())) {
			// 显示单元
			View priceBox = findViewById(R.id.boxPrice);
			// Each entry from getStops is a TypedValue2 fare, drawn as a row of type, price and
			// note.
			priceBox.setVisibility(View.VISIBLE);
			LinearLayout priceListBox = (LinearLayout) priceBox.findViewById(R.id.llPrice);

			// 补充动态元素
			List list = selectedItem.getStops();
			TypedValue2 fare;
			View itemView;
			TextView typeView, priceView, addView;
			for (int i = 0; i < list.size(); i++) {
				fare = (TypedValue2) list.get(i);
				itemView = inflater.inflate(R.layout.coach_price_item, priceListBox, false);
				priceListBox.addView(itemView);

				typeView = (TextView) itemView.findViewById(R.id.price_item_type);
				priceView = (TextView) itemView.findViewById(R.id.price_item_price);
				addView = (TextView) itemView.findViewById(R.id.price_item_addition);

				typeView.setText(fare.type);
				priceView.setText(fare.text);
				// Flight fares of rank 0 get a note saying airport and fuel fees are not included.
				if ("flight".equals(course.getType()) && fare.rank == 0) {
					addView.setText("(不含基建燃油费)");
				}
				// Only the first fare is visible at first; the others show when the box is
				// expanded.
				if (i > 0) {
					itemView.setVisibility(View.GONE);
				}
			}

			// The expand indicator and the click handler are only needed when there are fares to
			// hide.
			if (list.size() > 1) {
				priceBox.findViewById(R.id.ivIndicator).setVisibility(View.VISIBLE);
				priceBox.setOnClickListener(this);
			}
		}
		{
			// 绑定点击响应
			ClickBinder binder = new ClickBinder(this);
			binder.bind(R.id.btnComment, this);
			binder.bind(R.id.btnFeedback, this);
		}
		{
			stayListView = (ListView) findViewById(R.id.lvStationStay);
			View footer = new View(this);
			footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppUtils
					.dipToPx(getMetrics(), 80)));
			// Adds 80dp of empty, non-selectable space after the last stop. The footer is added
			// before setAdapter, which wraps the adapter in a HeaderViewListAdapter that
			// LoadStaysTask unwraps.
			stayListView.addFooterView(footer, null, false);

			if ("train".equals(course.getType())) {
				BaseAdapter stayAdapter = new TrainStayAdapter();
				stayListView.setAdapter(stayAdapter);
				// Train stop times are fetched in the background; until then the rows built by
				// buildSegments are shown.
				new LoadStaysTask().execute(new Void[0]);
			} else {
				stayListView.setAdapter(new StayAdapter());
			}
		}
		// The description holds the purchase link, so the buy button shows only when one exists.
		if (!CodecUtil.isNullOrEmpty(selectedItem.getDescription())) {
			View buyButton = findViewById(R.id.btnBuy);
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(final View v) {
		int v_id = v.getId();
		if (R.id.boxPrice == v_id) {
			LinearLayout priceList = (LinearLayout) v.findViewById(R.id.llPrice);
			// The box's selected state records whether it is expanded: collapsing hides every fare
			// row but the first, and expanding shows all of them.
			if (v.isSelected()) {
				v.setSelected(false);
				for (int i = 1; i < priceList.getChildCount(); i++) {
					priceList.getChildAt(i).setVisibility(View.GONE);
				}
			} else {
				v.setSelected(true);
				for (int i = 0; i < priceList.getChildCount(); i++) {
					priceList.getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
		} else if (R.id.btnComment == v_id) {
			Intent intent = new Intent(this, CourseCommentActivity.class);
			intent.putExtra("unite_id", course.getKey());
			intent.putExtra("index", selectedItem.getName());
			startActivity(intent);
		} else if (R.id.btnFeedback == v_id) {
			goToFeedback();
		} else if (R.id.btnBuy == v_id) {
			Intent intent;
			try {
				// A bad URI or a missing activity for ACTION_VIEW falls into the catch block,
				// which shows a toast instead of crashing.
				Uri uri = Uri.parse(selectedItem.getDescription());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "找不到浏览器", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected String getFeedbackSource() {
		return course.getName() + "[班次:" + selectedItem.getName() + "]";
	}

	/**
	 * Ship types are matched through Course.isShipType rather than by a single string.
	 */
	private int getTitleIcon(String type) {
		if ("coach".equals(type)) {
			return R.drawable.ic_bus_blue;
		} else if (Course.isShipType(type)) {
			return R.drawable.ic_inlandliner_blue;
		} else if ("train".equals(type)) {
			return R.drawable.ic_train_blue;
		} else if ("flight".equals(type)) {
			return R.drawable.ic_flight_blue;
		}
		return 0;
	}

	private final class StayViewHolder {
		TextView indexView;
		TextView stationNameView;
		TextView arriveView;
		TextView departView;
		TextView mileageView;
	}

	/**
	 * Each constructor call inflates its title row into boxStayTitle, so one adapter should be
	 * created per screen.
	 */
	private class StayAdapter extends BaseAdapter {
		private int itemLayoutRes;

		StayAdapter() {
			this(R.layout.coach_stay_title, R.layout.coach_stay_item);
		}

		StayAdapter(int titleLayoutRes, int itemLayoutRes) {
			ViewGroup titleBox = (ViewGroup) findViewById(R.id.boxStayTitle);
			titleBox.addView(inflater.inflate(titleLayoutRes, titleBox, false));
			this.itemLayoutRes = itemLayoutRes;
		}

		public int getCount() {
			return stays.size();
		}

		public IntTriple getItem(int position) {
			return (IntTriple) stays.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row holders are kept in the view tag so recycled rows skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			StayViewHolder itemHolder;
			if (null == convertView) {
				itemView = inflater.inflate(itemLayoutRes, parent, false);
				itemHolder = new StayViewHolder();
				itemHolder.indexView = (TextView) itemView.findViewById(R.id.tvIndex);
				itemHolder.stationNameView = (TextView) itemView.findViewById(R.id.tvStationName);
				itemHolder.arriveView = (TextView) itemView.findViewById(R.id.tvArrive);
				itemHolder.departView = (TextView) itemView.findViewById(R.id.tvDepart);
				itemView.setTag(itemHolder);
			} else {
				itemView = convertView;
				itemHolder = (StayViewHolder) itemView.getTag();
			}

			IntTriple stayTiming = getItem(position);
			itemHolder.indexView.setText(String.valueOf((position + 1)));
			// Row position is used directly as the station index, so the stays list and the
			// course's stations must be in the same order.
			itemHolder.stationNameView.setText(course.getStation(position).getName());
			// Arrival shows the second value of the triple and departure the first, each formatted
			// by TimeOffset.
			itemHolder.arriveView.setText(TimeOffset.appendTo(new StringBuilder(), stayTiming.second).toString());
			itemHolder.departView.setText(TimeOffset.appendTo(new StringBuilder(), stayTiming.first).toString());
			return itemView;
		}
	}

	/**
	 * Reuses the base row binding and adds the mileage column from the train-specific layout.
	 */
	private final class TrainStayAdapter extends StayAdapter {
		TrainStayAdapter() {
			super(R.layout.coach_train_stay_title, R.layout.coach_train_stay_item);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View itemView = super.getView(position, convertView, parent);
			StayViewHolder itemHolder = (StayViewHolder) itemView.getTag();
			// Holders created by the base class leave mileageView empty, so it is looked up once
			// per recycled row.
			if (null == itemHolder.mileageView) {
				itemHolder.mileageView = (TextView) itemView.findViewById(R.id.tvMileage);
			}
			IntTriple stayTiming = getItem(position);
			// Integer division drops the remainder, e.g. 2500 shows as "2".
			itemHolder.mileageView.setText(String.valueOf(stayTiming.third / 1000));
			return itemView;
		}
	}

	private final class LoadStaysTask extends LoadingTask<Void, Void> {
		private List staysResult;

		LoadStaysTask() {
			super(CoachActivity.this, "加载时刻表...");
		}

		/**
		 * A null result counts as failure, which leaves the rows from buildSegments in place.
		 */
		protected Boolean doInBackground(Void... params) {
			staysResult = course.getSegmentsFor(selectedItem);
			return null != staysResult ? Boolean.TRUE : Boolean.FALSE;
		}

		@Override
		protected void onSuccess() {
			stays = staysResult;
			// getAdapter returns the footer wrapper, so the wrapped StayAdapter is the one
			// notified to redraw with the new stays.
			BaseAdapter wrappedAdapter = (BaseAdapter) ((HeaderViewListAdapter) stayListView.getAdapter())
					.getWrappedAdapter();
			wrappedAdapter.notifyDataSetChanged();
		}
	}
}
