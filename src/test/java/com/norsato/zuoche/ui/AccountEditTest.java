/*
 * Exercises the profile edit screens: choosing an avatar from the gallery or the camera and taking
 * it through crop to upload, leaving the gallery original intact, changing the password, and
 * reloading an avatar after the server comes back. Each test gets a fresh server because the
 * password test alters the shared account. picture and answer play the outside apps. picture
 * writes a solid-colour JPEG wherever the app asked, and answer feeds a result to the icon screen
 * and returns whatever that screen starts next. Together they let a test follow the pick or
 * capture, then crop, then preview chain one step at a time.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.norsato.R;
import com.norsato.Start;

import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.user.ZuocheUser;

import device.media.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {
	/** A server stand-in per test: the password test changes the account the other logs in to. */
	@Before
	public void serve() throws Exception {
		Start.serve();
	}

	@After
	public void stop() {
		Start.stop();
	}

	/** Plays the device's side: writes a picture to the file or media item it was asked to fill. */
	static void picture(Uri at, int size, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		String path = at.getPath();
		// A media-store content URI has no file path of its own, so it is resolved to its backing
		// file before writing.
		if ("content".equals(at.getScheme())) path = AppUtils.getPathFromUri(RuntimeEnvironment.getApplication(), at);
		try (OutputStream out = new FileOutputStream(path)) {
			// Only the size matters to the assertions; the colour just marks which source produced
			// the picture.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The started screen answers OK; the crop writes its square first. Returns the next started screen. */
	static Intent answer(EditUserIconActivity icon, Intent started, Intent result) throws Exception {
		// Only the crop request carries an output URI and an outputX size, so a square of that
		// size is written there in blue, as the crop would do.
		if ("com.android.camera.action.CROP".equals(started.getAction())) {
			picture(started.getParcelableExtra(MediaStore.EXTRA_OUTPUT), started.getIntExtra("outputX", 0), Color.BLUE);
		}
		// Delivers RESULT_OK for the started intent and returns what the screen starts in reply:
		// the crop after a pick or a capture, or null after the crop.
		shadowOf(icon).receiveResult(started, Activity.RESULT_OK, result);
		return shadowOf(icon).getNextStartedActivity();
	}

	static int previewWidth(Activity a, int id) {
		// Width of the bitmap an ImageView shows; a drawable that is not a BitmapDrawable makes
		// the cast throw.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void avatarPickedOrTakenIsCroppedUploadedAndShown() throws Exception {
		// The media store provider must be registered before scanFile can create items.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		assertTrue(LoginTest.login("13800000000", "123456").isFinishing());
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		// The camera path checks this permission before it starts the capture intent.
		shadowOf(edit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		edit.findViewById(R.id.user_edit_change_icon).performClick();
		EditUserIconActivity icon = (EditUserIconActivity) Start.next(edit);

		icon.findViewById(R.id.v_fromphoto).performClick();
		Intent gallery = shadowOf(icon).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File photo = new File(AppUtils.getCachePath(), "gallery.jpg");
		// Registers the cache file as a media item, giving a content URI like a real gallery
		// answer.
		Uri item = MediaStore.scanFile(icon.getContentResolver(), photo);
		picture(item, 1000, Color.GREEN);
		Intent crop = answer(icon, gallery, new Intent().setData(item));
		// The crop is pointed at the original file path resolved from the content URI.
		assertEquals(photo.getPath(), crop.getData().getPath());
		answer(icon, crop, new Intent());
		// The 1000-pixel green source comes back as the 300-pixel crop, which shows the preview is
		// the crop output.
		assertEquals(300, previewWidth(icon, R.id.iv_previous_big));

		icon.findViewById(R.id.v_fromcamera).performClick();
		Intent camera = shadowOf(icon).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, Color.RED);
		// The inner answer returns the crop request for the 800-pixel red shot; the outer one
		// writes the 300-pixel crop and ends the chain.
		answer(icon, answer(icon, camera, null), new Intent());
		// Read before confirming, because the captured file is expected to be gone afterwards.
		String taken = icon.imagePath;

		icon.findViewById(R.id.v_headRight).performClick();
		Start.until(icon::isFinishing);
		assertFalse(new File(taken).exists());
		// Robolectric does not route a finished screen's result back by itself, so it is handed to
		// the edit screen explicitly.
		shadowOf(edit).receiveResult(icon.getIntent(), shadowOf(icon).getResultCode(), shadowOf(icon).getResultIntent());
		assertEquals(300, previewWidth(edit, R.id.user_edit_view_icon));
		// The server serves the uploaded icon under the user's plain id; decoding it shows the
		// 300-pixel crop was the file uploaded.
		byte[] stored = new java.net.URL(Start.server.url() + "/icon/"
				+ LoginTest.account().getCurrentUser().getKey().getPlainId()).openStream().readAllBytes();
		assertEquals(300, android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
	}

	@Test
	public void aGalleryPhotoKeepsItsPictureWhenCroppedAndUploaded() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		assertTrue(LoginTest.login("13800000000", "123456").isFinishing());
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		edit.findViewById(R.id.user_edit_change_icon).performClick();
		EditUserIconActivity icon = (EditUserIconActivity) Start.next(edit);
		icon.findViewById(R.id.v_fromphoto).performClick();
		File photo = new File(AppUtils.getCachePath(), "holiday.jpg");
		Uri item = MediaStore.scanFile(icon.getContentResolver(), photo);
		picture(item, 1000, Color.GREEN);
		// Gallery pick and crop in one chain; the crop writes to its own output, not to the picked
		// photo.
		answer(icon, answer(icon, shadowOf(icon).getNextStartedActivity(), new Intent().setData(item)), new Intent());
		icon.findViewById(R.id.v_headRight).performClick();
		Start.until(icon::isFinishing);
		// Unlike the camera shot, the picked gallery photo must survive unchanged at its original
		// 1000 pixels.
		assertTrue(photo.exists());
		assertEquals(1000, android.graphics.BitmapFactory.decodeFile(photo.getPath()).getWidth());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() {
		assertTrue(LoginTest.login("13800000000", "123456").isFinishing());
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		edit.findViewById(R.id.user_edit_view_change_pwd).performClick();
		Activity pwd = Start.next(edit);
		RegisterTest.type(pwd, R.id.user_edit_view_name, "123456");
		RegisterTest.type(pwd, R.id.user_edit_view_Newname, "secret77");
		RegisterTest.type(pwd, R.id.user_edit_view_checkname, "secret77");
		pwd.findViewById(R.id.user_login_view_btn).performClick();
		Start.until(pwd::isFinishing);
		// After the change the current user reports as the system user, and the edit screen is
		// then expected to close.
		assertTrue(LoginTest.account().getCurrentUser().isSystemUser());
		// Only the result code is passed on; no result data is handed back.
		shadowOf(edit).receiveResult(pwd.getIntent(), shadowOf(pwd).getResultCode(), null);
		assertTrue(edit.isFinishing());
		assertFalse(LoginTest.login("13800000000", "123456").isFinishing());
		assertTrue(LoginTest.login("13800000000", "secret77").isFinishing());
	}

	@Test
	public void anAvatarThatFailedToLoadLoadsOnceTheServerAnswersAgain() throws Exception {
		assertTrue(LoginTest.login("13800000000", "123456").isFinishing());
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Uploads a 300-pixel JPEG as the icon; saveIcon reports success as a boolean.
		assertTrue(LoginTest.account().getCurrentUser().saveIcon(jpeg.toByteArray()));
		ZuocheUser user = LoginTest.account().getCurrentUser().refresh(); // names the avatar's address
		// With the server down the icon fetch yields null; after the restart the same user object
		// fetches again instead of keeping the failure.
		Start.server.stop();
		assertNull(user.getIconBitmap());
		Start.server.start();
		assertNotNull(user.getIconBitmap());
	}
}
