/*
 * Sorts CourseComment objects newest first by comparing the second argument's create date with the
 * first's.
 */
package com.norsato.sns;

import java.util.Comparator;

final class CourseCommentComparator implements Comparator {
	@Override
	public final int compare(Object object1, Object object2) {
		CourseComment c1 = (CourseComment) object1;
		CourseComment c2 = (CourseComment) object2;
		return c2.getCreateDate().compareTo(c1.getCreateDate());
	}
}
