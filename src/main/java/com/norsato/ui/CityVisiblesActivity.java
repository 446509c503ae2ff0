/*
 * Shows a city picker: recently used names on top, then an expandable list of cities grouped by
 * province, filtered by a prefix typed into a text field. The grouping map and province order are
 * built once in onCreate. A sorted alias index is built lazily on the first non-empty search and
 * binary-searched for a prefix range. Tapping a recent city or a list child returns that name to
 * the caller through the activity result and finishes. CityListAdapter renders whichever groups
 * and child lists it was last given.
 */
package com.norsato.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norsato.NameEntry;
import com.norsato.R;
import com.norsato.geo.Place;
import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CityVisiblesActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		View.OnTouchListener, ExpandableListView.OnChildClickListener {
	/**
	 * Sorts the alias index; startsWithCity's binary search needs this order to agree with
	 * String.compareTo on NameEntry keys.
	 */
	private static final Comparator nameComparator = new ListOrderComparator();
	/**
	 * All Place objects from the session, the source for both the province grouping and the alias
	 * index.
	 */
	private List cities;
	/**
	 * Province name to its list of city names, plus the fixed hot-city group; used to restore the
	 * full view when the search text is cleared.
	 */
	private Map cityGroupsByProvince;
	private List provinceNames;
	/**
	 * Built on first use in afterTextChanged and reused for every later prefix.
	 */
	private List cityNameIndex;

	private LayoutInflater inflater;
	private ViewGroup lastCityBox;
	private ExpandableListView cityListView;
	private CityListAdapter cityAdapter;

	/**
	 * Builds the recent-city row first, then wires the search field and list and loads the grouped
	 * city data into the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_visibles);
		initHeader("选择城市", true);
		inflater = getLayoutInflater();

		lastCityBox = (ViewGroup) findViewById(R.id.boxLastCity);
		// 最近访问的城市
		if (userSession.getRecentCityNames().length > 0) {
			String[] recentCities = userSession.getRecentCityNames();
			List cityNames = new ArrayList();
			// Repeated names in the session's recent list collapse to their first occurrence, so
			// each city shows once.
			for (String name : recentCities)
				if (!cityNames.contains(name))
					cityNames.add(name);
			// The box tag stores the string form of the list last rendered, so an unchanged recent
			// list is not inflated again.
			if (cityNames.toString().equals(lastCityBox.getTag()))
				return;

			lastCityBox.removeAllViews();
			if (cityNames.size() > 0) {
				lastCityBox.addView(inflater.inflate(R.layout.city_last_title, lastCityBox, false));

				TextView toCityView;
				for (Object item : cityNames) {
					toCityView = (TextView) inflater.inflate(R.layout.city_last_item, lastCityBox, false);
					toCityView.setOnClickListener(this);
					toCityView.setText((String) item);
					lastCityBox.addView(toCityView);
				}
			}
			lastCityBox.setTag(cityNames.toString());
		}

		// 城市
		EditText cityText = (EditText) findViewById(R.id.txtCity);
		cityText.addTextChangedListener(this);
		cityListView = (ExpandableListView) findViewById(R.id.lvCity);
		cityListView.setOnChildClickListener(this);
		cityListView.setOnTouchListener(this);
		cityAdapter = new CityListAdapter(this);

		{
			// 准备数据
			cities = userSession.getCities();

			HashMap map = new HashMap();
			List groups = new ArrayList();
			groupCityByProvince(cities, map, groups);
			cityGroupsByProvince = map;
			provinceNames = groups;

			cityAdapter.setData(groups, map);
			cityListView.setAdapter(cityAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Recent-city items and change-city buttons carry their city name as their text, which is
		// returned directly.
		if (R.id.btnChangeCity == v.getId() || R.id.btnLastCity == v.getId()) {
			String city = ((TextView) v).getText().toString();
			selectedCity(city);
		}
	}

	/**
	 * The caller reads the chosen name from the "object" extra when the result is RESULT_OK.
	 */
	private void selectedCity(String city) {
		Intent intent = new Intent();
		intent.putExtra("object", city);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		String city = cityAdapter.getChild(groupPosition, childPosition);
		selectedCity(city);
		return true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * An empty or blank query restores the province grouping; otherwise a single group holds every
	 * city with an alias starting with the trimmed text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String cityPrefix = s.toString().trim();
		if (CodecUtil.isNullOrEmpty(cityPrefix)) {
			cityAdapter.setData(provinceNames, cityGroupsByProvince);
		} else {
			if (cityNameIndex == null) {
				// Built only here, so the sort cost is paid only once the user actually types.
				cityNameIndex = genMapOfName(cities);
			}
			List selects = startsWithCity(cityPrefix, cityNameIndex);
			List groups;
			// The header tells a match apart from no match; with no match the group is still
			// shown, with zero children.
			if (selects.size() > 0)
				groups = Arrays.asList(new String[] { cityPrefix + " 匹配到的城市" });
			else
				groups = Arrays.asList(new String[] { "找不到\"" + cityPrefix + "\"的相关城市" });
			cityAdapter.setData(groups, Collections.singletonList(selects));
		}
		// Group 0 always exists here (the search group, or the hot-city group), so the first group
		// opens after every change.
		cityListView.expandGroup(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list still scroll and receive clicks after the keyboard is
		// dismissed.
		hideSoftInput();
		return false;
	}

	// 构造按别名排序的城市索引
	static List genMapOfName(List cities) {
		// Each '|'-separated alias in a city's keyword becomes its own entry, e.g. "gz|guangzhou"
		// gives two entries for one city; empty pieces such as those around "||" are skipped.
		List items = new ArrayList();
		Place city;
		for (Object object : cities) {
			city = (Place) object;
			String[] aliases = CodecUtil.toString(city.getKeyword()).split("\\|");
			for (int i = 0; i < aliases.length; i++) {
				String alias = aliases[i];
				if (!TextUtils.isEmpty(alias))
					items.add(new NameEntry(alias, city));
			}
		}
		Collections.sort(items, nameComparator);
		return items;
	}

	static List startsWithCity(String startsWith, List index) {
		// One past the last key below the prefix is the first key that is greater than or equal to
		// it.
		int fromIndex = findLessIndex(startsWith, index) + 1;
		if (fromIndex >= index.size())
			return Collections.emptyList();
		// Appending U+FFFD gives an upper bound above any key that starts with the prefix followed
		// by a lower character, so the range [fromIndex, toIndex) holds the matching keys. For
		// example, keys bj, gz, gzh, sh with prefix "gz" give fromIndex 1 and toIndex 3.
		int toIndex = findLessIndex(startsWith + '\uFFFD', index) + 1;
		if (toIndex <= fromIndex)
			return Collections.emptyList();

		int size = toIndex - fromIndex;
		// One match, or two aliases of the same city, yields a single name without building a
		// list.
		if (1 == size)
			return Collections.singletonList(((Place) ((NameEntry) index.get(fromIndex)).city).getName());
		if (2 == size) {
			if (((Place) ((NameEntry) index.get(fromIndex)).city).equals(((NameEntry) index.get(fromIndex + 1)).city)) {
				return Collections.singletonList(((Place) ((NameEntry) index.get(fromIndex)).city).getName());
			}
		}

		Place city;
		List names = new ArrayList(size);
		// Several aliases of one city can fall in the range, so names are kept unique in index
		// order.
		for (int i = 0; i < size; i++) {
			city = (Place) ((NameEntry) index.get(fromIndex + i)).city;
			if (-1 == names.indexOf(city.getName()))
				names.add(city.getName());
		}
		return names;
	}

	// 找小于目标的最大Index
	private static int findLessIndex(String string, List index) {
		// Returns the largest index whose key sorts strictly before the string, or -1 when none
		// does. Both ends are checked first: if the first key is not below the string, the result
		// is -1, and if the last key is below it, the result is the last index.
		if (index.size() <= 0)
			return -1;
		if (((String) ((NameEntry) index.get(0)).key).compareTo(string) >= 0)
			return -1;
		int size = index.size();
		int max = size - 1;
		if (((String) ((NameEntry) index.get(max)).key).compareTo(string) >= 0) {
			int min = 0;
			int middle;
			// Narrows the range to the first key that is greater than or equal to the string. With
			// keys bj, gz, gzh, sh and "gz": middle 1 sets max to 1, middle 0 sets min to 1, and
			// index 0 is returned.
			while (min < max) {
				middle = (min + max) >> 1;
				if (((String) ((NameEntry) index.get(middle)).key).compareTo(string) >= 0)
					max = middle;
				else
					min = middle + 1;
			}
			if (min > 0) {
				if (((String) ((NameEntry) index.get(min - 1)).key).compareTo(string) < 0) {
					return min - 1;
				}
			}
		} else
			return max;
		return -1;
	}

	// 城市按省份分组
	static void groupCityByProvince(final List cities, final HashMap map, final List provinces) {
		// The hot-city group is a fixed name list added before any province, so it is always
		// listed first.
		map.put("热门城市", Arrays.asList(new String[] { "北京", "广州", "香港", "上海", "深圳" }));

		final Iterator i = cities.iterator();
		while (i.hasNext()) {
			final Place city = (Place) i.next();
			final String key = city.getProvince();
			List value = (List) map.get(key);
			if (value == null) {
				value = new ArrayList();
				map.put(key, value);
			}
			// Cities keep their input order inside each province list.
			value.add(city.getName());
		}

		// These three groups lead the order; the other provinces follow in HashMap iteration
		// order, which is unspecified.
		provinces.add("热门城市");
		provinces.add("直辖市");
		provinces.add("广东省");

		final Iterator k = map.keySet().iterator();
		while (k.hasNext()) {
			final String key = (String) k.next();
			if (!provinces.contains(key))
				provinces.add(key);
		}
	}

	/**
	 * Holds parallel lists: children.get(i) is the list of city names shown under groups.get(i).
	 */
	final static class CityListAdapter extends BaseExpandableListAdapter {
		private List groups = Collections.emptyList();
		private List children = Collections.emptyList();
		private LayoutInflater inflater;

		CityListAdapter(Activity ctx) {
			inflater = ctx.getLayoutInflater();
		}

		public final void setData(List groups, List children) {
			this.groups = groups;
			this.children = children;
			notifyDataSetChanged();
		}

		public final void setData(List groups, Map groupsChildren) {
			// Looks up each group's child list in the map, keeping the same order as the group
			// list.
			List children = new ArrayList();
			for (String group : (List<String>) groups) {
				children.add((List) groupsChildren.get(group));
			}
			setData(groups, children);
		}

		public final int getGroupCount() {
			return groups.size();
		}

		public final int getChildrenCount(int groupPosition) {
			return ((List) children.get(groupPosition)).size();
		}

		public final String getGroup(int groupPosition) {
			return (String) groups.get(groupPosition);
		}

		public final String getChild(int groupPosition, int childPosition) {
			return (String) ((List) children.get(groupPosition)).get(childPosition);
		}

		/**
		 * Ids are plain positions, so they stay valid only until the next setData call.
		 */
		public final long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public final long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public final boolean hasStableIds() {
			return true;
		}

		/**
		 * Recycled group and child views are reused as-is; the layouts are expected to be
		 * TextViews at their root.
		 */
		public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (null == convertView)
				convertView = inflater.inflate(R.layout.expand_list_group, parent, false);
			((TextView) convertView).setText(getGroup(groupPosition));
			return convertView;
		}

		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (null == convertView)
				convertView = inflater.inflate(R.layout.expand_list_child, parent, false);
			((TextView) convertView).setText(getChild(groupPosition, childPosition));
			return convertView;
		}

		public final boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
