/*
 * Persistent type whose only constructor passes two nulls to AbstractPersistent.
 */
package com.norsato.zuoche.system;

import com.norsato.tern.ext.AbstractPersistent;

public class AwokeItem extends AbstractPersistent {
	
	protected AwokeItem() {
		super(null,null);
	}

}
