/*
 * Orders Schedule objects by getTime, newest first: a time of 200 against 100 gives -1, so the
 * later schedule sorts ahead.
 */
package com.norsato.zuoche.system.account;

import com.norsato.zuoche.traffic.model.Schedule;

import java.util.Comparator;

final class DescendingTimeComparator implements Comparator {
	@Override
	public int compare(Object a, Object b) {
		Schedule as = (Schedule) a;
		Schedule bs = (Schedule) b;
		long ac = as.getTime().getTime();
		long bc = bs.getTime().getTime();
		if (ac == bc) {
			return 0;
		}
		// 降序
		if ((ac - bc) > 0) {
			return -1;
		}
		return 1;
	}
}
