/*
 * Tests the share screen end to end against an OAuthServer that is started for the class, with its
 * URL published as the snsUrl system property. signIn acts as the sign-in screen's browser. It
 * fetches the page the WebView last loaded without following redirects, expects a 302, hands the
 * Location to the screen's WebViewClient as a finished page, and waits for the screen to finish.
 * One test binds one channel from the plan screen and checks the post that reaches the server. The
 * other binds a second channel, revokes the grant, and checks that nothing is posted and the
 * channel shows as unbound.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;

import java.net.HttpURLConnection;
import java.net.URL;

import oauth.OAuthServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The G1 share screen: a channel is bound through its sign-in page, then the text is posted to it. */
@RunWith(RobolectricTestRunner.class)
public class G1ShareScreensTest {
	/**
	 * Shared by both tests. Its posts list records each received post as a map with host, user and
	 * text.
	 */
	static OAuthServer sns;

	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
		sns = new OAuthServer().start();
		// Code that reads snsUrl reaches this server. The property is cleared again in stop.
		System.setProperty("snsUrl", sns.url());
	}

	@AfterClass
	public static void stop() {
		// Torn down in reverse order of setup: the property first, then the server, then Start.
		System.clearProperty("snsUrl");
		sns.stop();
		Start.stop();
	}

	/** What the browser of the sign-in screen does: loads the page and lands on the redirect. */
	static void signIn(Activity auth) throws Exception {
		WebView web = (WebView) auth.findViewById(R.id.web);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read here.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String back = page.getHeaderField("Location");
		page.disconnect();
		// Reporting the redirect URL as a finished page is how the sign-in screen receives the
		// grant. The screen is expected to finish after that.
		shadowOf(web).getWebViewClient().onPageFinished(web, back);
		Start.until(auth::isFinishing);
	}

	@Test
	public void aBoundChannelReceivesTheSharedText() throws Exception {
		G1LineScreensTest.data();
		// the plan screen's share choice 一键分享
		RuntimeEnvironment.getApplication().getSharedPreferences("system_preferences", 0).edit().putBoolean("guide_plan", false).commit();
		Activity plans = G1SearchScreensTest.open(PlanActivity.class, new Intent().putExtra("object",
				new com.norsato.traffic.RouteKey("火车站", "东站", "广州火车站", "广州东站", 0, "广州火车站", "东站")));
		Start.until(() -> ((android.widget.ListView) plans.findViewById(R.id.lvPlan)).getCount() > 0);
		plans.showDialog(7); // its share choices (the layout has no share button)
		// Clicking item 4 starts the share screen. Its intent is replayed into a controller so the
		// screen can be paused and resumed later.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		Intent intent = shadowOf(plans).getNextStartedActivity();
		ActivityController<MultiShareActivity> controller = Robolectric.buildActivity(MultiShareActivity.class, intent).setup();
		MultiShareActivity share = controller.get();
		assertEquals("未绑定", ((TextView) share.findViewById(R.id.isBandedSina)).getText().toString());

		share.findViewById(R.id.share_item_sina).performClick();
		Activity auth = Start.next(share);
		// Option 1 is what the Sina item passes to the sign-in screen.
		assertTrue(((OAuth2Activity) auth).getIntent().getIntExtra("option", 0) == 1);
		signIn(auth);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// A pause and resume make the share screen show the new binding, turning 未绑定 into 已绑定.
		controller.pause().resume();
		assertEquals("已绑定", ((TextView) share.findViewById(R.id.isBandedSina)).getText().toString());

		share.findViewById(R.id.btnShare).performClick();
		Start.until(share::isFinishing);
		// The latest post is the one this share sent.
		java.util.Map<String, String> post = sns.posts.get(sns.posts.size() - 1);
		assertEquals("api.weibo.com", post.get("host"));
		assertEquals(sns.user, post.get("user"));
		assertTrue(post.get("text").startsWith("【@行程通 方案分享】从 火车站 到 东站 的坐车路线 http"));
	}

	@Test
	public void aLapsedGrantUnbindsTheChannelAndNothingIsPosted() throws Exception {
		G1LineScreensTest.data();
		Activity more = G1SearchScreensTest.open(MoreActivity.class, new Intent()); // More → 分享
		more.findViewById(R.id.btnShare).performClick();
		Activity share = Start.next(more);
		assertTrue(((TextView) share.findViewById(R.id.txtShareContent)).getText().toString().startsWith("【出行通客户端2.0】"));
		share.findViewById(R.id.share_item_tencent).performClick();
		signIn(Start.next(share));
		// The grant is revoked after binding, so the screen still shows the channel as bound until
		// the share is tried.
		sns.revoke();
		// The post count is taken before sharing, so any new post would show up as a difference.
		int posted = sns.posts.size();

		share.findViewById(R.id.btnShare).performClick();
		Start.until(() -> "未绑定".equals(((TextView) share.findViewById(R.id.isBandedTencent)).getText().toString()));
		assertEquals(posted, sns.posts.size());
		// A failed share leaves the screen open.
		assertTrue(!share.isFinishing());
	}
}
