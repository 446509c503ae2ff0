package com.norsato.ui.app;

/**
 * A reminder sound: its title, and the summary a reminder keeps (the sound's uri).
 */
public final class SoundOption {
	public final String title;
	public final String summary;

	public SoundOption(String title, String summary) {
		this.title = title;
		this.summary = summary;
	}
}
