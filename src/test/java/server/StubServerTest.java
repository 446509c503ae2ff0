package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.Response;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.CourseMatch;
import com.norsato.zuoche.traffic.Route;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.ZcPlan;

import geo.CityEntry;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new StubServer().start();
        System.setProperty("apiUrl", server.url() + "/app/a.m");
        System.setProperty("serverUrl", server.url() + "/sns/p.m");
        System.setProperty("syncUrl", server.url() + "/app/cs.m");
        System.setProperty("siteUrl", server.url());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void roundTrips() {
        AppDataManager data = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore();
        RemoteClient c = data.getRemoteService();

        Response r = c.invoke("updateKyJson");
        assertTrue(((String) r.getResult()).contains("\"n\":\"深圳\""));
        assertEquals("广州", ((CityEntry) c.invoke("getLocateCity", new Option("point", "113.33,23.14")).getResult()).getName());
        assertEquals("B1路", ((CourseMatch) ((List) c.invoke("courseMatch", new Option("word", "B1")).getResult()).get(0)).getName());
        List near = (List) c.invoke("stationsLocate", new Option("point", "113.3229,23.1326")).getResult();
        assertEquals("天河购物中心", ((Station) near.get(0)).getName());

        // 广州火车站 to 花城广场: metro line 1, change at 体育西路 to B2.
        Route route = (Route) c.invoke("planSearch", new Option("s", "113.2572,23.1489"),
                new Option("d", "113.3250,23.1195"), new Option("opt", 0)).getResult();
        assertEquals("地铁1号线→B2路", ((ZcPlan) route.getSegments().get(0)).getContent());

        // A byte field followed by another field: the PNG drawn from the code, then the key.
        KeyedImage image = (KeyedImage) c.invoke("getVerify", new Option("key", "k1")).getResult();
        assertEquals("k1", image.key);
        assertEquals((byte) 0x89, image.image[0]);

        r = c.invoke("noSuchMethod");
        assertEquals(1, r.status);
        assertTrue(((String) r.getResult()).contains("未知方法"));

        CityVisibility account = (CityVisibility) data.getService(SystemProvider.class);
        assertTrue(account.loginWithPassword("13800000000", "wrong").contains("认证失败"));
        assertEquals("", account.loginWithPassword("13800000000", "123456"));
        assertEquals("13800000000", account.getCurrentUser().getRemark());

        assertFalse(account.requestSmsCode("13900000000", 0, "", "").isEmpty());
        assertNotNull(server.codes.get("13900000000"));
        assertTrue(account.loginByCode("13900000000", server.codes.get("13900000000"), false));
        assertTrue(c.invoke("updateUserInfo").isSuccess());
    }
}
