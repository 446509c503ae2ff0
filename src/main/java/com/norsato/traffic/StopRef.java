package com.norsato.traffic;

/**
 * 
 * 站点（Stop）的定义。维护站点编号（stopId）、站点名（name）、站点编码（stopCode）
 *
 */
public final class StopRef {
	/**
	 * 站点编号（stopId）
	 */
	public final String stopId;

	/**
	 * 站点名（name）
	 */
	public final String name;

	/**
	 * 站点编码（stopCode）
	 */
	public final String stopCode;

	/**
	 * Immutable; all three fields are fixed at construction.
	 */
	public StopRef(final String id, final String name, final String code) {
		stopId = id;
		this.name = name;
		stopCode = code;
	}
}
