/*
 * Persistent type with no fields; its constructor passes two nulls upward.
 */
package com.norsato.zuoche.message;

import com.norsato.tern.ext.AbstractPersistent;

public class FeedBack extends AbstractPersistent{
	
	protected FeedBack() {
		super(null, null);
	}

}
