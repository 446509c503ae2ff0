package com.norsato.zuoche.ui.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norsato.zuoche.user.ZuocheUser;

/**
 * Loads a user's avatar off the UI thread. With a listener, the listener supplies the bitmap and
 * gets the result; without one, the user's icon is shown in the image view.
 */
public class AvatarLoadTask extends AsyncTask {

	public interface AvatarListener {
		/** Called on the background thread. */
		Bitmap getAvatarBitmap();

		/** Called on the UI thread with the loaded bitmap, null when none came. */
		void onAvatarChanged(Bitmap bitmap);
	}

	final Activity activity;
	final ImageView imageView;
	final ZuocheUser user;
	private AvatarListener listener;

	public AvatarLoadTask(Activity activity, ImageView imageView, ZuocheUser user) {
		this.activity = activity;
		this.imageView = imageView;
		this.user = user;
	}

	public void setAvatarListener(AvatarListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return listener != null ? listener.getAvatarBitmap() : user.getIconBitmap();
	}

	@Override
	protected void onPostExecute(Object result) {
		// A page already closing gets nothing.
		if (activity.isFinishing())
			return;
		if (listener != null)
			listener.onAvatarChanged((Bitmap) result);
		else if (result != null)
			imageView.setImageBitmap((Bitmap) result);
	}
}
