/*
 * Immutable pair of a name and an int icon; the name comes from the scheduleType argument.
 */
package com.norsato.zuoche.system;

public class NamedIcon {
	
	private String name;
	private int icon;
	
	public NamedIcon(String scheduleType, int icon) {
		this.name = scheduleType;
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	
}
