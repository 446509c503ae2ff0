/*
 * Opens information, account, feedback, recommendation and update screens under Robolectric
 * against the server Start.serve runs, filling in fields and clicking buttons as a user would.
 * Screens that finish or change after network work are awaited with Start.until, which polls a
 * condition. Results are checked on the activity, on the current user, on what Start.server
 * received, or on files in external storage. One update test registers a DownloadService built in
 * the test so UpdateActivity binds to it; the other drives the binder directly.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.ad.RecmdApp;
import com.norsato.background.DownloadService;
import com.norsato.system.CityService;
import com.norsato.system.ZuocheUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** G1 account, app and update screens opened by the host on the G1 data layer and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class G1AccountScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * setClass points the given intent at the screen, so extras put on it reach the activity;
	 * setup runs the lifecycle through resume before the activity is returned.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * The view with the id must be a TextView or a subclass such as EditText, or the cast fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theInformationScreensShowTheirContent() {
		assertEquals(8, ((ViewPager) open(FunActivity.class, new Intent()).findViewById(R.id.vpFun)).getAdapter().getCount());
		// The drawable id is passed in the object extra; the guide shows it in the first child of
		// its content view.
		Activity guide = open(GuideActivity.class, new Intent().putExtra("object", R.drawable.fun1));
		ImageView tip = (ImageView) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(tip.getDrawable() != null);
		tip.performClick();
		assertTrue("a tap closes the guide", guide.isFinishing());
		assertEquals("应用推荐", text(open(AppsActivity.class, new Intent()), R.id.tvHeaderTitle));
		assertEquals("当前版本：1.0", text(open(AboutActivity.class, new Intent()), R.id.tvVersion));
	}

	@Test
	public void anAccountIsRegisteredAndSignedIn() {
		Activity register = open(RegisterActivity.class, new Intent());
		((EditText) register.findViewById(R.id.txtEmail)).setText("rider@mail.example");
		((EditText) register.findViewById(R.id.txtPassword)).setText("secret1");
		((EditText) register.findViewById(R.id.txtConfirm)).setText("secret1");
		((EditText) register.findViewById(R.id.txtNickname)).setText("乘客");
		((CheckBox) register.findViewById(R.id.chkAccept)).setChecked(true);
		// Registration ends with the screen finishing, so the test waits for that before reading
		// the result code and the current user.
		register.findViewById(R.id.btnRegister).performClick();
		Start.until(register::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The new account becomes the current user of the CityService, which is where the login
		// and nickname typed on the form are checked.
		ZuocheUser user = ((CityService) ((BaseActivity) register).getDataSource().getService(CityService.class)).getCurrentUser();
		assertEquals("rider@mail.example", user.getLoginName());
		assertEquals("乘客", user.getNickname());
	}

	@Test
	public void feedbackIsStoredByTheServer() {
		Activity feedback = open(FeedbackActivity.class, new Intent().putExtra("from", "AboutActivity"));
		((EditText) feedback.findViewById(R.id.tvContent)).setText("末班车时间不对");
		((EditText) feedback.findViewById(R.id.txtEmail)).setText("rider@mail.example");
		// The content sent holds the from extra given on opening, then the email, then the typed
		// text, each on its own line, as the prefix and suffix checks show.
		feedback.findViewById(R.id.btnAppear).performClick();
		Start.until(feedback::isFinishing);

		// received returns what the server got under feedback; entry 0 is the message sent here.
		String sent = (String) Start.server.received("feedback").get(0).get("content");
		assertTrue(sent, sent.startsWith("from:AboutActivity\nemail:rider@mail.example\n"));
		assertTrue(sent, sent.endsWith("\n末班车时间不对"));
	}

	@Test
	public void theRecommendedAppsOfThePlaceAreListedButThisOne() {
		G1LineScreensTest.data();
		Activity apps = open(RecommendAppActivity.class, new Intent());
		ListView list = (ListView) apps.findViewById(R.id.lv_applist);
		// The list fills after the screen opens, so the test waits until it has any item; exactly
		// one, 公交到站, is then expected.
		Start.until(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("公交到站", ((RecmdApp) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void anUpdateIsFoundAndDownloaded() {
		// External storage must report mounted, since the package is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Start.server.latestVersion = "2.0";
		DownloadService download = Robolectric.buildService(DownloadService.class).create().get();
		// Registers the test's service binder, so the bindService call of UpdateActivity receives
		// this very instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), download.onBind(null));
		Activity update = open(UpdateActivity.class, new Intent());
		// The dialog with id 1 appears once the newer version 2.0 is found; its positive button
		// starts the download, and the test then waits for the tips text 下载完成.
		Start.until(() -> shadowOf(update).getDialogById(1) != null);
		((AlertDialog) shadowOf(update).getDialogById(1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.until(() -> "下载完成".equals(text(update, R.id.tvTips)));

		// The file name joins zuoche, the version 2.0 and .apk; its length must equal the server's
		// zuoche.apk.
		File apk = new File(Environment.getExternalStorageDirectory(), "zuoche2.0.apk");
		assertEquals(new File("stubs/server/data/files/zuoche.apk").length(), apk.length());
	}

	@Test
	public void anUpdateTheServerLacksIsNotWritten() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadService download = Robolectric.buildService(DownloadService.class).create().get();
		// The binder is used here without any activity, so the listener below is the only receiver
		// of the callbacks.
		DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) download.onBind(null);
		final List<String> heard = new ArrayList<String>();
		binder.setListener(new DownloadService.DownloadListener() {
			public void onNetworkError() {
				heard.add("network");
			}

			public void onWrited(String version) {
				heard.add("written");
			}

			public void onProgressChange(int progress) {
			}

			public void onSDCardError() {
				heard.add("card");
			}
		});
		// The server answers 404: no such package.
		binder.startDownload(Start.server.url() + "/download/none.apk?version=3.0");
		// Waits for the first callback; only onNetworkError may have fired, and no file may be
		// written for version 3.0.
		Start.until(() -> !heard.isEmpty());
		assertEquals("[network]", heard.toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "zuoche3.0.apk").exists());
	}
}
