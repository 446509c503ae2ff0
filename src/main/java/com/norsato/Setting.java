package com.norsato;

import java.util.Date;

/**
 * A system setting (a sys_config row): its value and when it was last changed.
 */
public final class Setting {
	public final String value;
	public final Date lastChangedAt;

	public Setting(String value, Date lastChangedAt) {
		this.value = value;
		this.lastChangedAt = lastChangedAt;
	}
}
