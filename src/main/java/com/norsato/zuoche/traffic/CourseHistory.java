/*
 * Persistent type with no fields; its constructor passes two nulls upward.
 */
package com.norsato.zuoche.traffic;

import com.norsato.tern.ext.AbstractPersistent;

/**
 * 历史行程
 * 
 */
public class CourseHistory extends AbstractPersistent {

	protected CourseHistory() {
		super(null, null);
	}

}
