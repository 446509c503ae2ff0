/*
 * Groups awokes that share a group key under one display name. Two groups are equal when their
 * group keys match, and hashCode uses the same key so groups can serve as hash keys. The awoke
 * list starts empty and callers fill it through getAwokes.
 */
package com.norsato.zuoche.traffic.model;

import java.util.ArrayList;
import java.util.List;

public class AwokeGroup {

	private String group, groupName;

	private List list = new ArrayList();

	public List getAwokes() {
		return list;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof AwokeGroup) {
			AwokeGroup target = (AwokeGroup) obj;
			// Only the group key decides equality; groupName and the awoke list are ignored.
			return group.equals(target.group);
		}
		// Any non-AwokeGroup falls back to Object identity, so it compares unequal unless it is
		// this same object.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return group == null ? 0 : group.hashCode();
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
