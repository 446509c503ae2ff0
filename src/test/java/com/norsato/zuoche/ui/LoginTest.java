/*
 * Drives the login screen against the server started once per class by Start.serve and stopped by
 * Start.stop. login fills the mobile and password fields, clicks the button and polls until the
 * screen finishes or a toast appears. Each test then reads the outcome from three places: the
 * screen, the toast and the account service's current user.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.account.CityVisibility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static CityVisibility account() {
		// The account service is looked up under the SystemProvider key and cast to
		// CityVisibility; the cast throws ClassCastException if the data store holds another type
		// there.
		return (CityVisibility) ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore().getService(com.norsato.zuoche.system.SystemProvider.class);
	}

	/** Logs in on the login screen; returns the screen once its task is over. */
	static LoginActivity login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_view_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.user_login_view_password)).setText(password);
		// Clearing earlier toasts keeps a toast left by a previous login from ending the wait
		// below at once.
		ShadowToast.reset();
		login.findViewById(R.id.user_login_view_btn).performClick();
		// Either outcome ends the wait. Finishing means the login was accepted, and a toast means
		// it was refused, so a refused login is not left waiting for a finish.
		Start.until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	@Test
	public void rightPasswordLogsIn() {
		LoginActivity login = login("13800000000", "123456");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000000", account().getCurrentUser().getRemark());
		assertFalse(account().getCurrentUser().isSystemUser());
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = login("13800000000", "654321");
		assertFalse(login.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("认证失败"));
		// A refused login must leave no current user set.
		assertNull(account().getCurrentUser());
	}
}
