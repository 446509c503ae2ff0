package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.system.CityService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The G1 login. */
@RunWith(RobolectricTestRunner.class)
public class G1HostScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void aUserSignsIn() {
		DataSource ds = G1StationScreensTest.data();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUsername)).setText("13800000000");
		((EditText) login.findViewById(R.id.txtPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Start.until(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000000", ((CityService) ds.getService(CityService.class)).getCurrentUser().getLoginName());
	}
}
