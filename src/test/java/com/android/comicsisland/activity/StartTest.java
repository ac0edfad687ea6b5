/*
 * Covers the start path of the app: the splash screen, the help pages shown on a first start, a
 * skippable splash banner, the welcome advert count and the tab bar. First-start state lives in
 * SpUtils under FirstEnter/isFirst1806, and the splash banner and advert switch come from
 * ConfigStore plus the ad_allowed preference, all set before the splash is built. The splash moves
 * on after a delay, which the tests pass by idling the main looper for a set time. The tab bar
 * keeps its host and radio buttons in static fields of TabSelectActivity.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ConfigStore;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends CoreServerTest {

    /**
     * Granted before every test, so the splash screen finds these permissions already held.
     */
    @Before
    public void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void firstStartShowsTheHelpPagesWhoseLastPageOpensTheMainTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by 2.1 s passes the first-start delay; a later start is given
        // 4.1 s below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent help = shadowOf(splash).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // Four pages means index 3 below is the last one, whose enter button leaves the help.
        assertEquals(4, ((ViewPager) helpActivity.findViewById(R.id.viewpager)).getAdapter().getCount());
        helpActivity.pageViews.get(3).findViewById(R.id.enter).performClick();

        assertEquals(TabSelectActivity.class.getName(), shadowOf(helpActivity).getNextStartedActivity().getComponent().getClassName());
        // The default of true makes this pass only if the help screen really wrote false under
        // isFirst1806.
        assertFalse(SpUtils.get(helpActivity, "FirstEnter", "isFirst1806", true));
    }

    @Test
    public void laterStartsGoStraightToTheMainTabs() {
        // With the first-start flag already false, the splash skips the help pages.
        SpUtils.put(RuntimeEnvironment.getApplication(), "FirstEnter", "isFirst1806", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabSelectActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; the splash must send from set to 0.
        assertEquals(0, next.getIntExtra("from", -1));
    }

    @Test
    public void aStoredLoginIsTheSignedInUserUnderEveryName() {
        DatabaseOperator database = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        // The database object is a singleton that may still be open from an earlier test, so it is
        // closed and reopened on this test's application before the row is added.
        if (database.isOpen()) {
            database.close();
        }
        database.setContext(RuntimeEnvironment.getApplication());
        database.open();
        ContentValues user = new ContentValues();
        user.put("UID", "1001");
        user.put("ISLOGOUT", 0);
        database.insert("USER", user);
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The one stored row must reach all three user holders in AppConfig.
        assertEquals("1001", AppConfig.user.uid);
        assertEquals("1001", AppConfig.userInfo.uid);
        assertEquals("1001", AppConfig.UserInfo2.uid);
    }

    @Test
    public void withTheSplashBannerConfiguredItCanBeSkipped() {
        SplashActivity splash = startWithTheSplashBanner();

        View pass = splash.findViewById(R.id.pass);
        assertEquals(View.VISIBLE, pass.getVisibility());
        pass.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TabSelectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondTapOnSkipAfterTheSplashLeftChangesNothing() {
        SplashActivity splash = startWithTheSplashBanner();
        View pass = splash.findViewById(R.id.pass);
        pass.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        pass.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TabSelectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each intent it returns, so null after the first shows the
        // second tap started nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Turns off the first-start flag, allows adverts and stores a config whose splash_banner
     * content is itself JSON text, hence the double escaping, then builds the splash.
     */
    private static SplashActivity startWithTheSplashBanner() {
        Application application = RuntimeEnvironment.getApplication();
        SpUtils.put(application, "FirstEnter", "isFirst1806", false);
        application.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit().putBoolean("ad_allowed", true).commit();
        ConfigStore.save(application, "{\"info\":[{\"key\":\"splash_banner\",\"content\":"
                + "\"{\\\"id\\\":\\\"950\\\",\\\"imageurl\\\":\\\"http://img.example/img/splash.png\\\",\\\"targetmethod\\\":\\\"7\\\"}\"}]}");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void withAdvertsOnTheStartScreenShowsTheWelcomeAdvertAndCountsTheShow() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SpUtils.put(application, "FirstEnter", "isFirst1806", false);
        application.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit().putBoolean("ad_allowed", true).commit();
        // Same setup as the banner helper plus advert_enabled set to 1.
        ConfigStore.save(application, "{\"info\":[{\"key\":\"advert_enabled\",\"content\":\"1\"},{\"key\":\"splash_banner\",\"content\":"
                + "\"{\\\"id\\\":\\\"950\\\",\\\"imageurl\\\":\\\"http://img.example/img/splash.png\\\",\\\"targetmethod\\\":\\\"7\\\"}\"}]}");
        Robolectric.buildActivity(SplashActivity.class).setup();

        final JsonObject advert = Data.get().find("adverts", "id", "903");
        // showcount is awaited before its value is read, since the count arrives through the
        // server answer; 1 means the advert was counted once.
        assertTrue(waitFor(() -> advert.has("showcount")));
        assertEquals(1, advert.get("showcount").getAsInt());
    }

    @Test
    public void theTabBarSwitchesTheTabsAndOpensOnTheBookshop() {
        TabSelectActivity tabs = Robolectric.buildActivity(TabSelectActivity.class).setup().get();
        // The tab host and radio buttons are static fields, so they are read from the class rather
        // than from the activity.
        assertEquals(TabSelectActivity.bookshopTag, TabSelectActivity.tabHost.getCurrentTabTag());

        TabSelectActivity.bookrackRadio.performClick();
        assertEquals(TabSelectActivity.bookrackTag, TabSelectActivity.tabHost.getCurrentTabTag());
        // TAB_BOOKSTORE must map back to the bookshop tag after another tab was chosen.
        TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_BOOKSTORE);
        assertEquals(TabSelectActivity.bookshopTag, tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void theBookstoreTabComesBackOverAScreenOpenedInTheTabs() {
        TabSelectActivity tabs = Robolectric.buildActivity(TabSelectActivity.class).setup().get();
        // a comic opened from the bookshop shows in the tab host while the bookshop's radio stays checked
        TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
        TabSelectActivity.setCurrentTab(TabSelectActivity.TAB_BOOKSTORE);
        // Switching to the bookstore tab has to move the host even though its radio was already
        // checked.
        assertEquals(TabSelectActivity.bookshopTag, tabs.getTabHost().getCurrentTabTag());
    }
}
