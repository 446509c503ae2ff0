/*
 * Tests the customer-service chat screen beyond plain text. The cases are sending a picked image,
 * a text that fails while the server is down and is resent from the long-press menu, a cancelled
 * camera photo that sends nothing, copying and deleting a message, and rating a survey the server
 * pushes. The helpers read the chat adapter directly: last gives the newest record, row builds
 * that record's view, say types and sends, and menu long-presses a bubble and clicks an item by
 * its text. lastReceived returns the newest message of a kind that the server got.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.service.PushService;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.message.ChatRecord;

import device.media.MediaStoreProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The customer-service chat beyond plain text: images, resend, the message menu and the rating. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static ChatRecord last(ServiceOnline chat) {
		List data = chat.chatAdapter.getData();
		// Throws if the chat has no records; callers use it right after adding one.
		return (ChatRecord) data.get(data.size() - 1);
	}

	static View row(ServiceOnline chat, ChatRecord r) {
		// Builds a fresh row view for the record's current position; a record no longer in the
		// list gives index -1.
		return chat.chatAdapter.getView(chat.chatAdapter.getData().indexOf(r), null, chat.chatList);
	}

	static ChatRecord say(ServiceOnline chat, String text) {
		((TextView) chat.findViewById(R.id.edit_content)).setText(text);
		chat.findViewById(R.id.view_sendbtn).performClick();
		return last(chat);
	}

	/** Long-presses the record's bubble and picks the menu item with this text. */
	static void menu(ServiceOnline chat, ChatRecord r, String item) {
		row(chat, r).findViewById(R.id.user_content).performLongClick();
		ViewGroup items = chat.menu.getMenuView();
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			// Every child showing this text is clicked, not only the first.
			if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) v.performClick();
		}
	}

	/** The chat screen opened but not laid out on a window: its list's smooth scroll runs only on a device. */
	static ServiceOnline shown() {
		return Robolectric.buildActivity(ServiceOnline.class).create().start().resume().get();
	}

	static Map<String, Object> lastReceived(String kind) {
		List<Map<String, Object>> all = Start.server.received(kind);
		// The last entry of the kind the server recorded is returned; an empty list makes this
		// throw.
		return all.get(all.size() - 1);
	}

	@Test
	public void imageSentAndAFailedMessageResentFromTheMenu() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MessagesTest.login();
		ActivityController<ServiceOnline> screen = Robolectric.buildActivity(ServiceOnline.class).setup();
		ServiceOnline chat = screen.get();
		chat.findViewById(R.id.view_add_button).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 0, 0);
		Intent gallery = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri item = MediaStore.scanFile(chat.getContentResolver(), new File(AppUtils.getCachePath(), "chat.jpg"));
		AccountEditTest.picture(item, 200, Color.GREEN);
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));
		ChatRecord image = last(chat);
		// Sending is asynchronous, and the record's state turns to success once the server has
		// taken it.
		Start.until(() -> image.hasSendState(ChatRecord.sendSuccess));
		byte[] sent = (byte[]) lastReceived("consult").get("image");
		assertEquals(200, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());

		Start.server.stop();
		ChatRecord text = say(chat, "到站了吗");
		Start.until(() -> text.hasSendState(ChatRecord.sendFailed));
		Start.server.start();
		// A failed send leaves the row's sending-state image visible.
		assertEquals(View.VISIBLE, row(chat, text).findViewById(R.id.user_sending_img).getVisibility());
		menu(chat, text, "重发");
		Start.until(() -> text.hasSendState(ChatRecord.sendSuccess));
		assertEquals("到站了吗", lastReceived("consult").get("content"));
		// Closed, so that its window does not take the next case's messages.
		screen.pause().stop().destroy();
	}

	@Test
	public void aPhotoCancelledInTheCameraSendsNothing() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MessagesTest.login();
		ServiceOnline chat = shown();
		chat.findViewById(R.id.view_add_button).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 1, 1);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path the screen prepared for the camera; no record may carry it after a cancel.
		String photo = Uri.parse(chat.cameraImagePath).toString();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_CANCELED, null);
		for (Object r : chat.chatAdapter.getData()) {
			assertFalse("a message for the photo not taken", photo.equals(((ChatRecord) r).getImageUri()));
		}
	}

	@Test
	public void menuCopiesAndDeletesAndTheSurveyIsRated() throws Exception {
		MessagesTest.login();
		MessagesTest.onTop(ServiceOnline.class);
		// The push service carries the server's survey into the chat; it is stopped in finally.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		try {
			ServiceOnline chat = shown();
			ChatRecord text = say(chat, "末班车几点");
			Start.until(() -> text.hasSendState(ChatRecord.sendSuccess));
			menu(chat, text, "复制");
			ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("末班车几点", clip.getText().toString());
			menu(chat, text, "删除");
			assertFalse(chat.chatAdapter.getData().contains(text));
			// A newly opened chat screen must not bring the deleted message back.
			assertFalse(MessagesTest.shows(shown(), "末班车几点"));

			Start.server.survey("13800000000");
			MessagesTest.waitFor(() -> last(chat).hasState(ChatRecord.satisfactionSurvey));
			ChatRecord survey = last(chat);
			row(chat, survey).findViewById(R.id.service_score).performClick();
			android.app.Dialog score = ShadowDialog.getLatestDialog();
			((RatingBar) score.findViewById(R.id.app_ratingbar)).setRating(5);
			score.findViewById(R.id.btn_confirm).performClick();
			Start.until(() -> survey.hasSendState(ChatRecord.sendSuccess));
			// A five-star rating is sent as content "1" with conversation id c1.
			assertEquals("1", lastReceived("score").get("content"));
			assertEquals("c1", lastReceived("score").get("conversationId"));
		} finally {
			MessagesTest.stop(push);
		}
	}
}
