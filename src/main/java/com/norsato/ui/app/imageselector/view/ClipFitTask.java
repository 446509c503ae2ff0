/*
 * Runnable that calls the given view's centerAndScale when the message queue runs it.
 */
package com.norsato.ui.app.imageselector.view;

final class ClipFitTask implements Runnable {
	final ClipImageView clipImageView;

	ClipFitTask(ClipImageView clipImageView) {
		this.clipImageView = clipImageView;
	}

	@Override
	public void run() {
		clipImageView.centerAndScale();
	}
}
