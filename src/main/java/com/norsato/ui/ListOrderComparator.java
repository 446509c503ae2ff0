package com.norsato.ui;

import com.norsato.NameEntry;

import java.util.Comparator;

/**
 * The order of the G1 lists: the city index by its names, as the prefix search of the city
 * screen reads it; share channels as the share screen lists them, by channel id (Sina 1,
 * Tencent 2, Renren 3).
 */
final class ListOrderComparator implements Comparator {
	public final int compare(Object a, Object b) {
		if (a instanceof NameEntry) {
			return ((String) ((NameEntry) a).key).compareTo((String) ((NameEntry) b).key);
		}
		return ((MultiShareActivity.BindState) a).channelId - ((MultiShareActivity.BindState) b).channelId;
	}
}
