/*
 * Station keyed by a QualifiedName: equality compares only that id, and the display name is
 * derived from it lazily.
 */
package com.norsato.zuoche.traffic;

import app.value.QualifiedName;

import java.io.Serializable;

public class Station2 implements Serializable {
	public final QualifiedName id;
	private String alias, displayName;

	public Station2(Course course, QualifiedName id) {
		this.id = id;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Station2))
			return false;
		return id.equals(((Station2) obj).id);
	}

	/**
	 * Computed once and cached: the (地铁) marker is stripped only when its first occurrence ends
	 * the suffix, so X(地铁) gives X; any other suffix is kept whole.
	 */
	public String getName() {
		if(displayName==null){
			String s = id.getSuffix(),sx="(地铁)";
			int i = s.indexOf(sx);
			displayName = (-1 != i && i == s.length() - sx.length())?s.substring(0,s.length()-sx.length()):s;
		}
		return displayName;
	}

	public String getAlias() {
		return alias;
	}

	public String toString() {
		return id.toString();
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
