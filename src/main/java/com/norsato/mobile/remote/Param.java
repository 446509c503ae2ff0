/*
 * A named request argument. Both constants carry the value 1 under fixed names, and of builds any
 * other name and value pair.
 */
package com.norsato.mobile.remote;

public final class Param extends Option {

	public static final Param UNNOTIFY = new Param("unnotify", 1);

	public static final Param UNNOTIFY_FORBIDDEN = new Param(
			"unnotify_forbidden", 1);

	private Param(String name, Object value) {
		super(name, value);
	}

	public static Param of(String name, Object value) {
		return new Param(name, value);
	}
}
