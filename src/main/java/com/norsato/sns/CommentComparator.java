/*
 * Orders Comment objects newest first by appear date, comparing the sign of the long difference so
 * large gaps cannot overflow.
 */
package com.norsato.sns;

import java.util.Comparator;

final class CommentComparator implements Comparator {
	@Override
	public final int compare(Object object1, Object object2) {
		Comment c1 = (Comment) object1;
		Comment c2 = (Comment) object2;
		long val = c1.getAppearDate().getTime() - c2.getAppearDate().getTime();
		return val > 0 ? -1 : (val < 0 ? 1 : 0);
	}
}
