/*
 * Checks that the Mine tab shows the logged-in user's nickname, follows a change made on the edit
 * screens and falls back to the login label after logout. Each screen's result code and intent are
 * handed to the screen that started it with receiveResult.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** The Mine tab of the main screen, with 13800000000 logged in. */
	static Activity mineTab() {
		((ZuocheApplication) RuntimeEnvironment.getApplication()).getPrefs().edit()
				.putBoolean("firststart", false).putBoolean("showprivacyagreement", false).commit();
		// The prefs above turn off the first start and the privacy screen, so the launch below
		// goes straight to the main screen. The login comes before the launch so the tab opens
		// signed in.
		LoginTest.login("13800000000", "123456");
		Activity main = Start.next(Start.launch());
		main.findViewById(R.id.main_mine).performClick();
		Start.idle();
		return main;
	}

	static String shownName(Activity main) {
		return ((TextView) main.findViewById(R.id.mine_nsg_name)).getText().toString();
	}

	@Test
	public void changedNicknameShowsOnTheMineTabAndLogoutClearsIt() {
		Activity main = mineTab();
		assertEquals("小明", shownName(main));
		main.findViewById(R.id.mine_login_option_view).performClick();
		Activity edit = Start.next(main);
		edit.findViewById(R.id.user_edit_view_change_name).performClick();
		Activity name = Start.next(edit);
		RegisterTest.type(name, R.id.user_edit_view_name, "小红");
		name.findViewById(R.id.v_headRight).performClick();
		// The name screen saves the new name and finishes. Its result is then handed to the edit
		// screen.
		Start.until(name::isFinishing);
		shadowOf(edit).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("小红", ((TextView) edit.findViewById(R.id.user_edit_view_name)).getText().toString());
		// Leaving the edit screen passes back RESULT_CANCELED with no data, yet the tab is still
		// expected to show the new name.
		edit.onBackPressed();
		shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("小红", shownName(main));

		main.findViewById(R.id.mine_login_option_view).performClick();
		Activity edit2 = Start.next(main);
		edit2.findViewById(R.id.user_login_view_btn).performClick();
		// The logout button opens a confirm dialog. Confirming it finishes the edit screen, whose
		// result code is passed back to the main screen.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertTrue(edit2.isFinishing());
		shadowOf(main).receiveResult(edit2.getIntent(), shadowOf(edit2).getResultCode(), null);
		assertEquals("登录/注册", shownName(main));
	}
}
