/*
 * Lets the user choose a place and returns it to the caller as a PlaceInfo extra. onCreate builds
 * a default list once: my location, my home unless the first name-sorted POI is named "我的家",
 * stored POIs (the store is asked for 20), recent PoiHistory entries, and a clear row. PoiAdapter
 * shows that list until the user types. Each edit then sends a keyword to one long-lived
 * SearchTask, which searches on a background thread and publishes results; the UI keeps only
 * results whose key still equals the current keyword. Confirming typed text or tapping a row
 * records history and finishes with RESULT_OK.
 */
package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import app.value.PagedIterator;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.traffic.PlaceKey;
import com.norsato.traffic.Poi;
import com.norsato.traffic.PoiHistory;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.route.PlaceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick a place from a default list or type a name with live search, and returns it
 * as a PlaceInfo under "object".
 */
public class PoiInputActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * A sentinel row matched by identity (==) in onItemClick, onItemLongClick and getView, so a
	 * stored place with the same label never clears history.
	 */
	private static final PlaceInfo clearHistoryItem = new PlaceInfo("- 清除历史 -",
			"", "", null);
	/**
	 * The default list; null means it must be rebuilt, because initDefaultPois does nothing while
	 * it is set.
	 */
	List displayedPois;
	private String city;
	private ListView listView;
	PoiAdapter adapter;
	private EditText nameEdit;
	private ImageView deleteButton;
	TrafficRepository poiSource;
	private LayoutInflater inflater;
	/**
	 * The last key handed to SearchTask, in the form "city text" or just "text"; onProgressUpdate
	 * drops any result whose key differs.
	 */
	private String keyword;
	private SearchTask searchTask;
	PlaceInfo selectedItem;
	/**
	 * Fixed in onCreate; it chooses the tap behaviour in onItemClick and is passed to PlaceInfo
	 * for search results.
	 */
	private boolean cityEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_input);
		poiSource = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
		city = getIntent().getStringExtra("city");
		cityEmpty = CodecUtil.isNullOrEmpty(city);

		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnBackOff).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lvPoi);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new PoiAdapter();
		listView.setAdapter(adapter);
		initDefaultPois();

		if (!CodecUtil.isNullOrEmpty(city)) {
			TextView tvCity = (TextView) findViewById(R.id.tvCity);
			tvCity.setText(city);
			tvCity.setVisibility(View.VISIBLE);
		}

		nameEdit = (EditText) findViewById(R.id.txtName);
		nameEdit.setText(getIntent().getStringExtra("object"));
		nameEdit.setSelectAllOnFocus(true);
		nameEdit.setHint(getIntent().getStringExtra("message"));
		// Added after setText, so the initial text from the intent does not start a search.
		nameEdit.addTextChangedListener(this);

		deleteButton = (ImageView) findViewById(R.id.ivDelete);
		deleteButton.setOnClickListener(this);
		adapter.setData(displayedPois);
		inflater = getLayoutInflater();
	}

	/**
	 * Example: five POIs, none named "我的家", give 7 entries; history is then asked for 13, and if 3
	 * of them have new names the clear row follows them, giving 11 rows.
	 */
	final void initDefaultPois() {
		if (displayedPois == null) {
			final List pois = new ArrayList(AbstractPagedIterator.takeItems(
					poiSource.tableFor(Poi.class), 20));
			Collections.sort(pois, Poi.NAME_COMPARATOR);

			final List tmp = new ArrayList(21);
			tmp.add(PlaceInfo.MY_LOCATION);
			if (pois.size() == 0 || !"我的家".equals(((Poi) pois.get(0)).getName())) {
				tmp.add(PlaceInfo.MY_HOME);
			}

			for (Iterator iter = pois.iterator(); iter.hasNext();) {
				Poi poi = (Poi) iter.next();
				final PlaceInfo endpoint = new PlaceInfo(poi, false
				);
				if (!isContains(tmp, endpoint)) {
					tmp.add(endpoint);
				}
			}

			// History only fills the space left below 20 rows.
			if (tmp.size() < 20) {
				List histories = poiSource.listAll(
						PoiHistory.class, 20 - tmp.size());
				if (histories.size() > 0) {
					boolean has = false;
					for (Iterator iterator = histories.iterator(); iterator
							.hasNext();) {
						final PoiHistory history = (PoiHistory) iterator.next();
						if (history != null) {
							final PlaceInfo endpoint = new PlaceInfo(
									history, history.getCity());
							if (!isContains(tmp, endpoint)) {
								tmp.add(endpoint);
								has = true;
							}
						}
					}
					// The clear row is appended only when at least one history row was actually
					// added.
					if (has) {
						tmp.add(clearHistoryItem);
					}
				}
			}
			displayedPois = tmp;
		}
	}

	/**
	 * Matches on name alone, so the first entry with a name wins; POIs therefore shadow same-named
	 * history rows. Each name already in the list must be non-null.
	 */
	private boolean isContains(List list, PlaceInfo endpoint) {
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			PlaceInfo location = (PlaceInfo) iter.next();
			if (location.name.equals(endpoint.name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (R.id.btnOk == id) {
			final String txt = nameEdit.getText().toString().trim();
			final String poi = com.norsato.util.StringUtils.removeSpecialChars(txt);
			// If stripping special characters changed the trimmed text, the input is rejected and
			// selected so the user can retype it.
			if (!txt.equals(poi)) {
				Toast.makeText(this, "请勿输入“?<>”等特殊字符", Toast.LENGTH_SHORT).show();
				nameEdit.selectAll();
				return;
			} else {
				PlaceInfo object = wrapPoi(poi);
				// History is recorded only for non-empty names other than my location and my home,
				// keyed by the screen's city.
				if (!CodecUtil.isNullOrEmpty(object.name)) {
					if (!PlaceInfo.isMyLocation(object) && !PlaceInfo.isMyHome(object)) {
						final PoiHistory history = poiSource.findPoiHistory(
								object.name, city);
						history.touch();
						history.flush();
					}
				}

				Intent data = new Intent();
				data.putExtra("object", object);
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (R.id.ivDelete == id) {
			// The empty text reaches afterTextChanged, which restores the default list and hides
			// this button.
			nameEdit.setText(null);
		} else if (R.id.btnBackOff == id) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Exact names "我的位置" and "我的家" map to the shared constants. Otherwise the first stored POI
	 * with that exact name is returned. Failing that, a new PlaceInfo is built whose second
	 * argument is the name, prefixed by the city and a space when there is one. For example, city
	 * "C" and input "A" give "C A".
	 */
	private PlaceInfo wrapPoi(final String name) {
		final String string = CodecUtil.toString(name).trim();
		PlaceInfo object;
		if ("我的位置".equals(string)) {
			object = PlaceInfo.MY_LOCATION;
		} else if ("我的家".equals(string)) {
			object = PlaceInfo.MY_HOME;
		} else {
			// Look through the stored POIs for one with exactly this name
			final PagedIterator iter = poiSource.tableFor(Poi.class);
			iter.setPageSize(16);
			// Pages are read from 1 while hasPage reports one, 16 items per page; the first match
			// returns at once.
			for (int page = 1; iter.hasPage(page); page++) {
				while (iter.hasNext()) {
					Poi poi = (Poi) iter.next();
					if (string.equals(poi.getName())) {
						object = new PlaceInfo(poi,
								false);
						return object;
					}
				}
			}

			String cityName;
			if (CodecUtil.isNullOrEmpty(city)) {
				cityName = string;
			} else {
				cityName = city + ' ' + string;
			}
			object = new PlaceInfo(string, cityName, "", null);
		}
		return object;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position,
			long id) {
		final PlaceInfo object = adapter.getItem(position);
		// Clearing nulls displayedPois first so that initDefaultPois rebuilds the list without the
		// deleted history.
		if (clearHistoryItem == object) {
			poiSource.deleteAll(PoiHistory.class);
			displayedPois = null;
			initDefaultPois();
			adapter.setData(displayedPois);
		} else if (cityEmpty && object.endsWithSpace()) {
			nameEdit.setText(object.name);
			nameEdit.setSelection(object.name.length());
		} else {
			if (!CodecUtil.isNullOrEmpty(object.name)) {
				if (!PlaceInfo.isMyLocation(object) && !PlaceInfo.isMyHome(object)) {
					// Unlike onClick, the history key uses the row's own city rather than the
					// screen's.
					final PoiHistory history = poiSource.findPoiHistory(
							object.name, object.city);
					history.touch();
					history.flush();
				}
			}

			Intent data = new Intent();
			data.putExtra("object", object);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int i, int j, int k) {
	}

	@Override
	public void onTextChanged(CharSequence s, int i, int j, int k) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// SearchTask splits on the first space: city "C" and text "ab" give PlaceKey("C", "ab",
		// 0). With no city, "ab" gives ("", "ab", 0), but "a b" gives ("a", "b", 0).
		if (CodecUtil.isNullOrEmpty(city)) {
			keyword = s.toString();
		} else {
			keyword = city + ' ' + s.toString();
		}
		// The task keeps running here; any late result fails the key check against the new
		// keyword, so it is dropped.
		if (CodecUtil.isNullOrEmpty(s.toString())) {
			adapter.setData(displayedPois);
			deleteButton.setVisibility(View.INVISIBLE);
		} else {
			// One task per activity, created on the first non-empty text and reused after that.
			if (searchTask == null) {
				searchTask = new SearchTask();
				// Its own thread: the loop lasts as long as the screen, and execute() would hold up
				// every later task of the app behind it.
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Overwrites any key not yet taken, so keys typed faster than the search runs are
			// skipped.
			searchTask.setkeyword(keyword);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		displayedPois = null;
		if (searchTask != null) {
			// stop only sets a flag; the loop exits at its next check, after the current sleep or
			// search.
			searchTask.stop();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterview, View view, int i,
			long l) {
		// Long press works only on the default list, with more than 3 rows, ending in the clear
		// row. The id l equals the position (see getItemId), so rows 2 through count-2 qualify.
		// Returning true consumes the press so no click follows.
		int count = displayedPois.size();
		// Only history entries between the fixed first items and the clear item can be deleted
		if (adapter.items == displayedPois && count > 3
				&& clearHistoryItem == displayedPois.get(count - 1)) {
			if ((int) l != count - 1 && (int) l > 1) {
				selectedItem = (PlaceInfo) displayedPois
						.get((int) l);
				// selectedItem stays in this field for DeleteChoiceListener, which is given this
				// activity.
				showDialog(1);
			}
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int i) {
		// Option 0 deletes this row and option 1 deletes all; the listener receives that index.
		if (1 == i) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final ArrayAdapter arr = new ArrayAdapter(this,
					R.layout.spinner_item);
			arr.add("删除此项");
			arr.add("删除全部");
			final AlertDialog dialog = builder.setTitle("请选择")
					.setAdapter(arr, new DeleteChoiceListener(this))
					.create();
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		} else {
			return super.onCreateDialog(i);
		}
	}

	/**
	 * items starts as an empty list so getCount works before any data arrives. setData ignores
	 * null and keeps the previous list. It stores the caller's list reference, which
	 * onItemLongClick compares by identity.
	 */
	final class PoiAdapter extends BaseAdapter {
		private List items;

		private PoiAdapter() {
			super();
			this.items = Collections.emptyList();
		}

		public final void setData(List list) {
			if (list != null) {
				this.items = list;
				notifyDataSetChanged();
			}
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final PlaceInfo getItem(int position) {
			return (PlaceInfo) items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the holder in the tag, so gravity and content visibility are
		 * set every time to undo a previous row's state.
		 */
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			MatchViewHolder holder;
			View row = null;
			if (convertView == null) {
				holder = new MatchViewHolder();
				row = inflater.inflate(R.layout.poi_match_item,
						parent, false);
				holder.titleView = (TextView) row.findViewById(R.id.tvName);
				holder.contentView = (TextView) row
						.findViewById(R.id.tvContent);
				row.setTag(holder);
			} else {
				holder = (MatchViewHolder) convertView.getTag();
				row = convertView;
			}

			PlaceInfo address = getItem(position);
			holder.titleView.setText(address.name);
			holder.titleView.setGravity(clearHistoryItem == address ? Gravity.CENTER
					: Gravity.LEFT);

			String cont = address.fullName;
			if (CodecUtil.isNullOrEmpty(cont)) {
				holder.contentView.setVisibility(View.GONE);
			} else {
				holder.contentView.setText(cont);
				holder.contentView.setVisibility(View.VISIBLE);
			}
			return row;
		}
	}

	private final class MatchViewHolder {
		TextView titleView;
		TextView contentView;
	}

	// Polls for the latest keyword and publishes search results until stopped
	private final class SearchTask extends AsyncTask<Void, SearchResult, Void> {
		/**
		 * Guarded by the task's monitor; it is cleared when taken so each key is searched once.
		 * stopped is volatile because the UI thread sets it.
		 */
		private String pendingKeyword;
		private volatile boolean stopped;

		@Override
		protected final Void doInBackground(Void... dummy) {
			while (!stopped) {
				final String key;
				synchronized (this) {
					key = pendingKeyword;
					pendingKeyword = null;
				}
				// With nothing pending, it polls every 300 ms.
				if (CodecUtil.isNullOrEmpty(key)) {
					SystemClock.sleep(300);
				} else {
					// The kept places of the city ("city name" when the screen has one) named like it
					final int space = key.indexOf(' ');
					final List poi = poiSource.findPlaces(new PlaceKey(space < 0 ? "" : key.substring(0, space),
							key.substring(space + 1), 0));
					publishProgress(new SearchResult(key, poi));
					// Re-checked so that a stop during a long search ends the loop without another
					// poll.
					if (stopped) {
						break;
					}
				}
			}
			return null;
		}

		@Override
		protected final void onProgressUpdate(SearchResult... result) {
			final SearchResult sr = result[0];
			// Runs on the UI thread; results are dropped after destruction, when stale, or when
			// null.
			if (!isDestroyed() && sr.key.equals(keyword) && sr.results != null) {
				final List toSet = new ArrayList(sr.results
						.size());
				for (final Iterator iterator = sr.results.iterator(); iterator
						.hasNext();) {
					final Poi result1 = (Poi) iterator.next();
					toSet.add(new PlaceInfo(result1,
							cityEmpty));
				}

				adapter.setData(toSet);
			}
		}

		final synchronized void setkeyword(final String s) {
			this.pendingKeyword = s;
		}

		final void stop() {
			this.stopped = true;
		}
	}

	/**
	 * Pairs each result list with the key that produced it, so stale results can be recognised.
	 */
	private final class SearchResult {
		final String key;
		final List results;

		public SearchResult(final String keyword, final List results) {
			super();
			this.key = keyword;
			this.results = results;
		}
	}
}
