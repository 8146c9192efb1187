package cn.selmelix.selmelix;

import android.Manifest;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh replacement server on 127.0.0.1 for each test, the app's URL
 * settings pointed at it, and the stand-ins' settings cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Android grants the manifest's normal permissions at install time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        server = new ReplacementServer();
        server.start(0);
        System.setProperty("selmelix.baseUrl", server.baseUrl());
        System.setProperty("selmelix.geoUrl", server.geoUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        for (String key : new String[]{"sharesdk.wechat.account", "gizwits.modules", "scanner.camera.image"}) {
            System.clearProperty(key);
        }
    }

    /** Runs the main looper (Volley delivers its replies there) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 10 s");
    }
}
