/*
 * Drives account cancellation end to end under Robolectric, against the local server that
 * Start.serve brings up once for the class and Start.stop tears down. The test logs in and walks
 * from the user-service screen through the question list and the rules page to the cancellation
 * screen. It then checks two cases: a wrong captcha leaves that screen open, while the captcha the
 * server issued finishes it and blocks any later login with the same credentials.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountCancelTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** User service → 其他问题 → 如何注销账号 → rules → captcha; a wrong captcha is refused, the right one cancels. */
	@Test
	public void accountCancelledWithTheCaptchaAndCannotLogInAgain() {
		assertTrue(LoginTest.login("13800000000", "123456").isFinishing());
		Activity service = Robolectric.buildActivity(UserServiceActivity.class).setup().get();
		ListView categories = (ListView) service.findViewById(R.id.user_service_category_list);
		// The category list fills asynchronously from the server, so the click waits until all
		// three entries are present; position 2 is the third entry.
		Start.until(() -> categories.getAdapter().getCount() == 3);
		categories.performItemClick(null, 2, 2);
		ComementQuestion questions = (ComementQuestion) Start.next(service);
		Start.until(() -> questions.questionAdapter.getCount() == 2);
		ListView list = (ListView) questions.findViewById(R.id.questions_listview);
		// The row is built straight from the adapter because the list is not laid out on a window;
		// index 1 is the second question.
		questions.questionAdapter.getView(1, null, list).findViewById(R.id.lv_op).performClick();
		Activity rule = Start.next(questions);
		rule.findViewById(R.id.btn_unregister).performClick();
		UnRegisterActivity cancel = (UnRegisterActivity) Start.next(rule);
		// verifyKey and codeBitmap are set only once the captcha image has arrived, and the right
		// answer is looked up later by that key.
		Start.until(() -> cancel.verifyKey != null && cancel.codeBitmap != null);

		RegisterTest.type(cancel, R.id.user_account, "13800000000");
		RegisterTest.type(cancel, R.id.find_key_view_code, "wrong");
		confirm(cancel);
		// The button stays disabled while the request is in flight, so seeing it enabled again
		// means the wrong captcha has been answered.
		Start.until(() -> cancel.findViewById(R.id.btn_unregister).isEnabled());
		assertFalse(cancel.isFinishing());

		// The server keeps each captcha's text under its key, so the expected answer is read from
		// there.
		RegisterTest.type(cancel, R.id.find_key_view_code, Start.server.images.get(cancel.verifyKey));
		confirm(cancel);
		Activity done = Start.next(cancel);
		assertTrue(done instanceof UnRegisterSuccActivity);
		// A login screen that does not finish means the cancelled account is refused.
		assertFalse(LoginTest.login("13800000000", "123456").isFinishing());
	}

	/**
	 * Taps cancel and then confirm on the dialog it opens; the confirm button is looked up on the
	 * latest dialog shown.
	 */
	static void confirm(UnRegisterActivity cancel) {
		cancel.findViewById(R.id.btn_unregister).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}
}
