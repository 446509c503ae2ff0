package com.norsato.ui;

import com.norsato.NameEntry;

import java.util.Comparator;

/**
 * Orders the city index by its names, as the prefix search of the city screen reads it.
 */
final class ListOrderComparator implements Comparator {
	public final int compare(Object a, Object b) {
		return ((String) ((NameEntry) a).key).compareTo((String) ((NameEntry) b).key);
	}
}
