/*
 * Four screen tests. WebViewActivity formats its URL from a format string and a timestamp, and
 * appends mac and imei when loading. Its reload broadcast rebuilds the URL from the stored
 * rotateArgs. AppBoxActivity loads a fixed page and finishes on back. The debug screen's https
 * checkbox toggles HttpsSwitchUtil and keeps the choice as preferences.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.comicsisland.utils.HttpsSwitchUtil;
import com.android.comicsisland.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web pages (the answer page, its reload broadcast, the app box) and the debug switches screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends CoreServerTest {

    /**
     * A format string: %s takes the timestamp given to createIntent, and token is left empty, so
     * the device ids follow it when the page loads.
     */
    private static final String ANSWER_PAGE = "https://h5.reader.example/public/reward-comic/main.html?timestamp=%s&platform=android&version=4&token=";

    @Test
    public void theAnswerPageOpensWithItsTimeStampAndTheDeviceIds() {
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "答题领红包", ANSWER_PAGE, "1700000000");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String expected = String.format(ANSWER_PAGE, "1700000000");
        // page.url holds only the formatted URL; the loaded URL adds &mac= and &imei=. Both values
        // are read from the page, so the test does not depend on what the device reports.
        assertEquals(expected, page.url);
        assertEquals(expected + "&mac=" + page.mac + "&imei=" + page.imei, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theShareBroadcastReloadsThePageWithTheStoredArgumentsAndTheDeviceIds() {
        // The URL ends in the %s slot that the reload fills, and the timestamp is empty.
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "", "http://h5.example/page.html%s", "");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // rotateArgs is stored as the reload's query text: num=3 is expected to become ?num=3 in
        // the %s slot.
        page.putPreferenceString("rotateArgs", "num=3");
        page.sendBroadcast(new Intent("com.action.webviewactivity"));
        // The broadcast is delivered on the main looper, so that looper is idled before the loaded
        // URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://h5.example/page.html?num=3&mac=" + page.mac + "&imei=" + page.imei,
                shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theAppBoxShowsTheGamesPage() {
        AppBoxActivity box = Robolectric.buildActivity(AppBoxActivity.class).setup().get();
        // The page is reached as the first child of the layout, not by an id.
        WebView web = (WebView) ((LinearLayout) box.findViewById(R.id.layout)).getChildAt(0);
        assertEquals("http://www.comicapp.example/znq/yxzx/", shadowOf(web).getLastLoadedUrl());
        box.findViewById(R.id.back).performClick();
        assertTrue(box.isFinishing());
    }

    @Test
    public void theDebugScreenSwitchesHttpsOnAndOffAndRemembersIt() {
        TestDebuggerActivity debug = Robolectric.buildActivity(TestDebuggerActivity.class).setup().get();
        CheckBox https = (CheckBox) debug.findViewById(R.id.checkbox_open_https);
        https.performClick();
        assertTrue(HttpsSwitchUtil.isHttpsOpen());
        assertTrue(PrefUtils.getBoolean(debug, "open_https_1808", false));
        // The switch is stored twice, as a boolean and as the string "1" or "0". The second click
        // turns the switch off and rewrites the string as "0".
        assertEquals("1", PrefUtils.getString(debug, "open_https_switch_1808"));
        https.performClick();
        assertTrue(!HttpsSwitchUtil.isHttpsOpen());
        assertEquals("0", PrefUtils.getString(debug, "open_https_switch_1808"));
    }
}
