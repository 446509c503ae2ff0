package com.norsato.zuoche.ui;

import android.media.MediaPlayer;

/**
 * Rewinds the scan beep when it has played, ready for the next scan.
 */
class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	final ScanActivity activity;

	BeepCompletionListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
}
