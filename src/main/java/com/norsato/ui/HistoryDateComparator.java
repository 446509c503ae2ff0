package com.norsato.ui;

import java.util.Comparator;

/** Orders the favourites' date headers (yyyy年MM月dd日) from the oldest day. */
final class HistoryDateComparator implements Comparator {
	HistoryDateComparator(HistoryActivity.FavoritesAdapter adapter) {
	}

	public int compare(Object lhs, Object rhs) {
		return ((String) lhs).compareTo((String) rhs);
	}
}
