package com.norsato.updateapk;

/**
 * Told on the main thread how an update download goes.
 */
public interface DownloadCallback {
	void onStart();

	void onProgress(long range, long at);

	void onDownloaded(String path);

	void onError(Exception e);

	void onCancelled();
}
