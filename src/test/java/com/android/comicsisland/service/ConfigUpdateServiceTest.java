/*
 * Starts the two services that fetch remote settings and checks where they keep them.
 * ConfigUpdateService must fill ConfigStore with the splash banner and plain values.
 * WelcomeAdvertService must save the advert answer in the welcomeadinfo preferences for a later
 * start.
 */
package com.android.comicsisland.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateServiceTest extends CoreServerTest {

    @Test
    public void theStartFetchesTheAppConfigAndKeepsIt() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        // The controller is kept so that the service can be destroyed once the checks are done.
        ServiceController<ConfigUpdateService> controller = Robolectric.buildService(ConfigUpdateService.class).create().startCommand(0, 1);

        // getSplashBanner stays null until the fetched config has been stored, so its arrival
        // marks the end of the work.
        assertTrue(waitFor(() -> ConfigStore.getSplashBanner(application) != null));
        BookShopBannerBean banner = ConfigStore.getSplashBanner(application);
        assertEquals("950", banner.id);
        // The stored value is kept and returned as a string.
        assertEquals("60000", ConfigStore.getValue(application, "read_packet_unit_time"));
        controller.destroy();
    }

    @Test
    public void theWelcomeAdvertIsFetchedAndKeptForTheNextStart() throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        Robolectric.buildService(WelcomeAdvertService.class).create().startCommand(0, 1);

        // The same preferences file that the service writes is read through the application.
        final SharedPreferences preferences = application.getSharedPreferences("welcomeadinfo", Context.MODE_PRIVATE);
        assertTrue(waitFor(() -> preferences.getString("welcomeAdInfo", null) != null));
        // The saved text must hold the adlistjson field of the server's answer.
        assertTrue(preferences.getString("welcomeAdInfo", "").contains("adlistjson"));
    }
}
