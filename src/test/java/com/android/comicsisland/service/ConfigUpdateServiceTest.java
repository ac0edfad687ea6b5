package com.android.comicsisland.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;
import stubserver.StubServer;

/**
 * The network layer at work for a first-commit caller: ConfigUpdateService posts its request through
 * net.HttpRequest to the app's own address (the stand-in server answers through the proxy setting), and the
 * answer, delivered on the main thread, ends in ConfigStore.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateServiceTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        Data.reset();
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startingTheServiceFetchesAndKeepsTheAppConfiguration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ConfigUpdateService.class).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        while (ConfigStore.getReadPacketUnitTime(app) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(60000L, ConfigStore.getReadPacketUnitTime(app));
        assertEquals(5, ConfigStore.getShareSwitches(app).size());
        BookShopBannerBean banner = ConfigStore.getSplashBanner(app);
        assertEquals("950", banner.id);
    }
}
