/*
 * Serializable record of a start, a code and a transfer type, all fixed by the constructor since
 * there are no setters.
 */
package com.norsato.zuoche.traffic;

import java.io.Serializable;

public class Transfer implements Serializable {
	public Transfer(String start, String code, int transferType) {
		this.start = start;
		this.code = code;
		this.type = transferType;
	}

	private String start, code;
	private int type;

	public String getCode() {
		return code;
	}

	public String getStart() {
		return start;
	}

	public int getType() {
		return type;
	}
}
