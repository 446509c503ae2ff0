package com.norsato.background;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.norsato.Start;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The G1 update download: the package named by the update's address is written to the card. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void packageIsWrittenUnderItsVersion() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final String[] written = new String[1];
		DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) Robolectric
				.buildService(DownloadService.class).create().get().onBind(null);
		binder.setListener(new DownloadService.DownloadListener() {
			public void onNetworkError() { written[0] = "network"; }
			public void onWrited(String path) { written[0] = path; }
			public void onProgressChange(int progress) {}
			public void onSDCardError() { written[0] = "card"; }
		});
		binder.startDownload(Start.server.url() + "/download/zuoche.apk?version=2.0");
		Start.until(() -> written[0] != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "zuoche2.0.apk");
		assertEquals(apk.getAbsolutePath(), written[0]);
		assertEquals(new File("stubs/server/data/files/zuoche.apk").length(), apk.length());
	}
}
