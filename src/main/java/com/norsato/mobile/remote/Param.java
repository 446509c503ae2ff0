package com.norsato.mobile.remote;

public final class Param {

	/**
	 * Matched by identity in shouldNotify and only as the last param; Param.of("unnotify", 1) does
	 * not match.
	 */
	public static final Param UNNOTIFY = new Param("unnotify", 1);

	public static final Param UNNOTIFY_FORBIDDEN = new Param(
			"unnotify_forbidden", 1);

	public final String name;

	public final Object value;

	private Param(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public static Param of(String name, Object value) {
		return new Param(name, value);
	}
}
