/*
 * Orders push messages by ascending timestamp. It returns 1 when the left one is later, 0 when the
 * two are equal, and -1 when the left one is earlier or either side is null.
 */
package com.norsato.zuoche.message;

import java.util.Comparator;

final class PushMessageComparator implements Comparator{
	@Override
	public int compare(Object lhsObj, Object rhsObj) {
		PushMessage lhs=((PushMessage)lhsObj),rhs=((PushMessage)rhsObj);
		boolean isReverseOrder=lhs!=null && rhs!=null && lhs.getTimestamp()>=rhs.getTimestamp();
		if(isReverseOrder){
			return lhs.getTimestamp()>rhs.getTimestamp()?1:0;
		}
		return -1;
	}
}
