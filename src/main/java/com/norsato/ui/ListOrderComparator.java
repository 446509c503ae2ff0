package com.norsato.ui;

import java.util.Comparator;

/**
 * Orders share channels as the share screen lists them: by channel id (Sina 1, Tencent 2,
 * Renren 3).
 */
final class ListOrderComparator implements Comparator {
	public final int compare(Object a, Object b) {
		return ((MultiShareActivity.BindState) a).channelId - ((MultiShareActivity.BindState) b).channelId;
	}
}
