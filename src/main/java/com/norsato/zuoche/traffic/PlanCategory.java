/*
 * Serializable label fixed by the constructor, with an int type that starts at 0 and can change
 * later through setType.
 */
package com.norsato.zuoche.traffic;

import java.io.Serializable;

public class PlanCategory implements Serializable {
	public PlanCategory(String label) {
		this.label = label;
	}

	private String label;
	private int type;

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public void setType(int type) {
		this.type = type;
	}

}
