/*
 * Drives RemoteCaller through HttpTransport against the HTTP server Start.serve runs for the
 * class. caller builds a new transport each time with the given secret, so the correct secret gets
 * answered calls and a wrong one gets a failing status. The download test compares the files the
 * caller keeps in its FileCache with the server's files under stubs/server/data/files.
 */
package com.norsato.mobile.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.value.AccessorRegistry;

import com.norsato.FileCache;

import java.io.File;
import com.norsato.Start;
import com.norsato.system.ZuocheUser;
import com.norsato.ui.app.ToastHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 RPC: RemoteCaller over HttpTransport to the server stand-in, signed as DataSource signs. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCallerTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Static so it stays reachable after caller returns; each call to caller replaces it with a
	 * new transport.
	 */
	static HttpTransport transport;

	static RemoteCaller caller(String secret) {
		Application app = RuntimeEnvironment.getApplication();
		// Calls are posted to /m/c.m under the server's base URL; the last constructor argument
		// points at /m/l.m on the same server.
		String url = Start.server.url() + "/m/c.m";
		transport = new HttpTransport(app, url, "dev1", "zuoche", "1.0", Start.server.url() + "/m/l.m");
		transport.setSessionKey("$android@site.example");
		transport.setSecret(secret);
		return new RemoteCaller(new AccessorRegistry(), transport, new FileCache(app, new ToastHandler(app)));
	}

	@Test
	public void signedCallsAreAnsweredAndBadOnesFail() {
		// Both fields are set before the call, so the getNewVersion answer carries version 2.0
		// followed by the content parameter checked below.
		Start.server.latestVersion = "2.0";
		Start.server.newVersion = "新版本";
		RemoteCaller rc = caller(ZuocheUser.DECODED_VALUE);
		Response r = rc.invoke("getNewVersion", Param.of("version", "1.0"));
		assertTrue(r.isSuccess());
		assertTrue(((String) r.result).contains("version=2.0&content="));

		Response refused = rc.invoke("get", Param.of("id", "none"), Param.UNNOTIFY);
		assertFalse("the server refuses an unknown id", refused.isSuccess());

		Response unsigned = caller("wrong").invoke("getNewVersion", Param.of("version", "1.0"));
		assertEquals("a bad signature is a client-side error", -57344, unsigned.status);
	}

	@Test
	public void downloadsKeepAFreshCopy() throws Exception {
		RemoteCaller rc = caller(ZuocheUser.DECODED_VALUE);
		// The server's own file, read straight from disk, gives the length and modification time
		// the cached copy is compared with.
		File server = new File("stubs/server/data/files/banner1");
		File local = rc.fileStore.getFile("banner1");
		assertTrue(rc.download("banner1", "banner1", true));
		assertEquals(server.length(), local.length());
		assertNotNull("a stored image decodes", rc.fileStore.getBitmap("banner1", null));

		// The cached copy is newer than the server's: the empty answer keeps it.
		local.setLastModified(server.lastModified() + 60000);
		// With the cached copy a minute newer than the server's file, download still returns true
		// and the local length stays equal to the server's.
		assertTrue(rc.download("banner1", "banner1", false));
		assertEquals(server.length(), local.length());

		// download returns true even for a name the server has no file for; the check after it
		// shows that no local file is created.
		assertTrue(rc.download("none", "none", false));
		assertFalse("nothing is stored for a missing file", rc.fileStore.getFile("none").exists());
	}
}
