/*
 * Opens screens one by one with Robolectric, each from its own intent, and checks what they show
 * or start. The screens are the agreement text, the about page's loaded URL, the arrival notice
 * bound to an AwokeService, the metro map and its city picker, the find-key menu and the password
 * change form. No test logs in first.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older screens on FragmentBaseActivity and the agreement screen, opened by the host. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume and makes the screen visible; a null intent leaves
		// Robolectric to supply a default one.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void screensShowTheirContent() {
		TextView agreement = (TextView) open(UserAgreementActivity.class, null).findViewById(R.id.user_agreement_tv);
		assertTrue(agreement.getText().length() > 0);
		WebView site = (WebView) open(MineAboutNetActivity.class, null).findViewById(R.id.about_zuoche_web);
		assertEquals("http://www.transit.example", shadowOf(site).getLastLoadedUrl());
		Start.bindLocation();
		android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
		// The service is created here and its binder registered for AwokeService's component, so a
		// bindService from the notice screen connects to this instance.
		com.norsato.service.AwokeService awoke = Robolectric.buildService(com.norsato.service.AwokeService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(new android.content.ComponentName(application, com.norsato.service.AwokeService.class), awoke.onBind(null));
		// The notice receives its text and a QualifiedName id as extras, and the text must show
		// unchanged in tvMessage.
		Activity notice = open(AwokeNoticeActivity.class, new Intent().putExtra("message", "到站了").putExtra("unite_id", app.value.QualifiedName.valueOf("awoke1")));
		assertEquals("到站了", ((TextView) notice.findViewById(R.id.tvMessage)).getText().toString());
	}

	@Test
	public void metroScreenShowsTheChosenCitysMap() {
		SubwaySearchActivity subway = open(SubwaySearchActivity.class, null);
		WebView web = (WebView) subway.findViewById(R.id.travel_subway_view_webview);
		// Polls with Start.idle for up to 10 s until the web view has loaded some URL.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end;) {
			Start.idle();
		}
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("map.jspx"));
		subway.findViewById(R.id.travel_subway_view_select).performClick();
		// The select button is expected to start the city picker; getNextStartedActivity takes
		// that intent off the queue.
		Intent pick = shadowOf(subway).getNextStartedActivity();
		assertEquals(SubwaySelectCityActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's answer is fed back here, with the city in the object extra.
		shadowOf(subway).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("object", "上海"));
		Start.idle();
		assertEquals("上海", ((TextView) subway.findViewById(R.id.travel_subway_view_select_city)).getText().toString());
		// The chosen city must both show in the label and change the ending of the map URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("%E4%B8%8A%E6%B5%B7"));
	}

	@Test
	public void findKeyLeadsToTheMobileWay() {
		FindKeyFirstActivity findKey = open(FindKeyFirstActivity.class, null);
		findKey.findViewById(R.id.find_key_view_mobile).performClick();
		assertEquals(FindKeyMobileActivity.class.getName(), shadowOf(findKey).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChangeChecksItsFieldsFirst() {
		EditUserPwdFirActivity edit = open(EditUserPwdFirActivity.class, null);
		((EditText) edit.findViewById(R.id.user_edit_view_name)).setText("123456");
		((EditText) edit.findViewById(R.id.user_edit_view_Newname)).setText("abcdef");
		((EditText) edit.findViewById(R.id.user_edit_view_checkname)).setText("abcdeg");
		edit.findViewById(R.id.user_login_view_btn).performClick();
		// Differing new and confirm fields are refused with this toast.
		assertEquals("亲，两次输入的新密码不一样喔..", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.user_edit_view_Newname)).setText("abc");
		((EditText) edit.findViewById(R.id.user_edit_view_checkname)).setText("abc");
		// The toast is cleared so that a null result below means the second click raised no toast.
		ShadowToast.reset();
		edit.findViewById(R.id.user_login_view_btn).performClick();
		// With the matching three-letter new passwords, the click raises no toast and the screen
		// stays open.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(!edit.isFinishing());
	}
}
