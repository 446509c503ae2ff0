/*
 * Base persistent message constructed with a null context and a null id, callable only by
 * subclasses.
 */
package com.norsato.zuoche.message;

import com.norsato.tern.ext.AbstractPersistent;

public class SimpleMessage  extends AbstractPersistent  {

	protected SimpleMessage() {
		super(null, null);
	}
}
