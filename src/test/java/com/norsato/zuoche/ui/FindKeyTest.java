/*
 * Walks both password recovery paths from the login screen's forgot link. By mobile, the captcha
 * answer and the texted code are read from the test server's maps, and the new password is then
 * used to log in. By mail, success is a finished screen with RESULT_OK and a code recorded for the
 * address. Start.server.images is keyed by the captcha id each screen holds, and
 * Start.server.codes by mobile number or mail address.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norsato.R;
import com.norsato.Start;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindKeyTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void resetsThePasswordByMobileAndLogsInWithTheNewOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_view_forget).performClick();
		Activity choose = Start.next(login);
		choose.findViewById(R.id.find_key_view_mobile).performClick();
		FindKeyMobileActivity reset = (FindKeyMobileActivity) Start.next(choose);
		// Waits until the screen has fetched its captcha, so verifyKey is set before it is used to
		// look up the answer.
		Start.until(() -> reset.captchaBitmap != null);
		RegisterTest.type(reset, R.id.find_key_view_mobile, "13800000000");
		RegisterTest.type(reset, R.id.find_key_view_code, Start.server.images.get(reset.verifyKey));
		// The code is requested only after the captcha is typed, and the wait ends once the
		// server's codes map holds the number.
		reset.findViewById(R.id.user_register_view_code).performClick();
		Start.until(() -> Start.server.codes.containsKey("13800000000"));
		RegisterTest.type(reset, R.id.user_register_view_password, Start.server.codes.get("13800000000"));
		// Both password fields get the same value, so the two entries match when the form is
		// submitted.
		RegisterTest.type(reset, R.id.find_key_view_old, "newpass1");
		RegisterTest.type(reset, R.id.find_key_view_new, "newpass1");
		reset.findViewById(R.id.user_login_view_btn).performClick();
		Start.until(reset::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		// A finished screen with RESULT_OK plus a login with the new password together show the
		// reset took effect.
		assertTrue(LoginTest.login("13800000000", "newpass1").isFinishing());
	}

	@Test
	public void theResetMailIsSentAgainstTheCaptcha() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.user_login_view_forget).performClick();
		Activity choose = Start.next(login);
		choose.findViewById(R.id.find_key_view_mail).performClick();
		FindKeyEmailActivity mail = (FindKeyEmailActivity) Start.next(choose);
		Start.until(() -> mail.captchaBitmap != null);
		RegisterTest.type(mail, R.id.find_key_view_mail, "rider@mail.example");
		// The mail screen keeps its captcha key in captchaId, where the mobile screen uses
		// verifyKey.
		RegisterTest.type(mail, R.id.find_key_view_code, Start.server.images.get(mail.captchaId));
		mail.findViewById(R.id.user_login_view_btn).performClick();
		Start.until(mail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
		assertTrue(Start.server.codes.containsKey("rider@mail.example"));
	}
}
