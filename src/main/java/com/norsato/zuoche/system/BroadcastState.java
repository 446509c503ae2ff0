/*
 * Carries one system config value; the constructor ignores key and ts.
 */
package com.norsato.zuoche.system;

import java.util.Date;

public class BroadcastState {
	public BroadcastState(String key, String value, Date ts) {
		this.value=value;
	}
	
	public final String value;
}
