package com.norsato.ui.app;

/** A ringtone the user can pick for a reminder: its title and its sound's uri. */
public final class RingOption {
	public final String name;
	public final String value;

	public RingOption(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
