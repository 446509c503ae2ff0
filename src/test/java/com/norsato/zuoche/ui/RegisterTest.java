/*
 * Registers a new mobile from start to end. The register screen's captcha is answered from the
 * server's images map, and the SMS code is read from its codes map. The key guide screen then sets
 * a password, which a new login must accept. A second test checks that an empty mobile stops the
 * code request before it reaches the server.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.norsato.R;
import com.norsato.Start;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registersWithAnSmsCodeAndSetsAPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.v_headRight).performClick();
		UserRegisterActivity register = (UserRegisterActivity) Start.next(login);
		// The captcha key is known only once the image has loaded, so the test waits for the
		// bitmap before looking up the answer.
		Start.until(() -> register.captchaBitmap != null);
		type(register, R.id.user_register_view_mobile, "13900000001");
		// images maps each captcha key to its answer text.
		type(register, R.id.find_key_view_code, Start.server.images.get(register.captchaKey));
		register.findViewById(R.id.user_register_view_code).performClick();
		// The server records the code it sent for each mobile; the test waits for this mobile's
		// entry, then types it.
		Start.until(() -> Start.server.codes.containsKey("13900000001"));
		type(register, R.id.user_register_view_password, Start.server.codes.get("13900000001"));
		register.findViewById(R.id.user_login_view_btn).performClick();
		Activity keyGuide = Start.next(register);
		assertEquals(KeyGuideActivity.class, keyGuide.getClass());
		type(keyGuide, R.id.user_login_view_password, "abcdef");
		keyGuide.findViewById(R.id.user_login_view_btn).performClick();
		Start.until(keyGuide::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(keyGuide).getResultCode());
		// A login with the newly set password must finish the login screen.
		assertTrue(LoginTest.login("13900000001", "abcdef").isFinishing());
	}

	@Test
	public void anEmptyMobileIsRefusedBeforeAnyRequest() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		Start.until(() -> register.captchaBitmap != null);
		type(register, R.id.find_key_view_code, "1234");
		register.findViewById(R.id.user_register_view_code).performClick();
		Start.idle();
		// No code is recorded under an empty mobile, and the screen is not left submitting.
		assertFalse(Start.server.codes.containsKey(""));
		assertFalse(register.submitting);
	}
}
