/*
 * Drives the settings screen: each switch is toggled and its stored preference checked, then a
 * fresh screen must show the same states. It also covers the clear-cache confirmation, which
 * clears on the shared TaskExecutor thread and reports back on the main looper, and the loading
 * dialog shown meanwhile. The back button and the download-path chooser are covered too. The cache
 * tests wait on that thread by submitting an empty task and calling get, then idle the main looper
 * for the reply.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.comicsisland.executor.TaskExecutor;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.view.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SoftSettingActivityTest {

    @Test
    public void switchesAreStoredAndReadBackByTheNextSettingsScreen() {
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        settings.volumeCheck.performClick();
        settings.orientationCheck.performClick();
        settings.leftRightCheck.performClick();
        settings.wifiCheck.performClick();
        settings.downloadTipCheck.performClick();
        settings.scaleTypeCheck.performClick();
        settings.shakeCheck.performClick();
        settings.updateTipCheck.performClick();
        ((CompoundButton) settings.findViewById(R.id.checkbox_read_preset)).performClick();

        SharedPreferences preferences = settings.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE);
        // Each default passed to a getter is the opposite of the expected value, so a key that was
        // never written fails its assertion instead of passing on the default.
        assertFalse(preferences.getBoolean("volume", true));
        assertEquals("portrait", preferences.getString("orientation", ""));
        assertEquals("left", preferences.getString("lhhabit", ""));
        assertTrue(preferences.getBoolean("fitXY", false));
        assertFalse(preferences.getBoolean("shake", true));
        assertFalse(preferences.getBoolean("updataToast", true));
        assertFalse(preferences.getBoolean("readpreset", true));
        // The wifi and download-tip switches are stored through PrefsUtil under their own names,
        // not in the com.android.comicsisland preferences read above.
        assertTrue(PrefsUtil.getBoolean(settings, "isWifi", "wifi", false));
        assertFalse(PrefsUtil.getBoolean(settings, "isTip", "tip", true));

        // A new activity carries none of the first one's view state, so these checks show the
        // settings were read back from storage; the labels must follow the stored values too.
        SoftSettingActivity again = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        assertFalse(again.volumeCheck.isChecked());
        assertEquals(again.getString(R.string.set_shake_off), again.volumeText.getText().toString());
        assertTrue(again.orientationCheck.isChecked());
        assertEquals(again.getString(R.string.portrait_button), again.screenSettingText.getText().toString());
        assertFalse(again.leftRightCheck.isChecked());
        assertTrue(again.wifiCheck.isChecked());
        assertFalse(again.downloadTipCheck.isChecked());
        assertTrue(again.scaleTypeCheck.isChecked());
        assertEquals(again.getString(R.string.read_fitXY), again.scaleTypeText.getText().toString());
        assertFalse(again.shakeCheck.isChecked());
        assertFalse(again.updateTipCheck.isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.checkbox_read_preset)).isChecked());
    }

    @Test
    public void clearCacheAsksFirstThenEmptiesTheCache() throws Exception {
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        // A file in the app's cache directory gives the clearing something to remove and a visible
        // result to check.
        File cached = new File(settings.getCacheDir(), "page.jpg");
        assertTrue(cached.createNewFile());

        settings.findViewById(R.id.clear_cache).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling must leave the cache untouched, so the file still exists afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(cached.exists());

        settings.findViewById(R.id.clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(settings.getMainLooper()).idle();
        // the caches are cleared on the shared background thread, then the UI thread is told
        TaskExecutor.getExecutor().submit(() -> { }).get();
        shadowOf(settings.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.cleaned_cache), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoadingViewShowsWhileTheCacheIsCleared() throws Exception {
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        // the background thread is busy with earlier work while the clearing is confirmed
        CountDownLatch busy = new CountDownLatch(1);
        // This task blocks the shared thread until the latch opens, so the clearing queued behind
        // it cannot run yet and the loading dialog can be seen while it waits.
        TaskExecutor.getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        settings.findViewById(R.id.clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(settings.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The result is kept rather than asserted at once: a failing assertion here would skip
        // countDown and leave the shared thread blocked for later tests.
        boolean shownWhileBusy = loading instanceof LoadingView && loading.isShowing();

        busy.countDown();
        TaskExecutor.getExecutor().submit(() -> { }).get();
        shadowOf(settings.getMainLooper()).idle();
        assertTrue(shownWhileBusy);
        // After the clearing has run and its reply has been handled, the same dialog must be gone.
        assertFalse(loading.isShowing());
        assertEquals(settings.getString(R.string.cleaned_cache), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheSettings() {
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        settings.backButton.performClick();
        assertTrue(settings.isFinishing());
        // The path label must show exactly the value stored under DownloadPath/path, with an empty
        // string when nothing is stored.
        assertEquals(PrefsUtil.getString(settings, "DownloadPath", "path", ""), ((TextView) settings.findViewById(R.id.download_path)).getText().toString());
    }

    @Test
    public void changingThePathToTheFirstStorageStoresItAndSaysSo() {
        // An earlier path under the app's files directory is stored first, so the confirmation can
        // name both the old and the new location.
        String earlier = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads").getPath();
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "DownloadPath", "path", earlier);
        SoftSettingActivity settings = Robolectric.buildActivity(SoftSettingActivity.class).setup().get();
        settings.findViewById(R.id.change_path).performClick();
        // The chooser dialog's sdcard1 row holds the first storage's label as its first child.
        ViewGroup first = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sdcard1);
        assertEquals(settings.getString(R.string.changepath_sdcard1), ((TextView) first.getChildAt(0)).getText().toString());
        first.performClick();

        String chosen = PrefsUtil.getString(settings, "DownloadPath", "path", "");
        // The chosen path is a folder directly under the external storage directory, so only its
        // parent is compared.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), new File(chosen).getParent());
        TextView said = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notification_text_success);
        // The success text is sd2tosd1 formatted with the earlier path first and the new one
        // second.
        assertEquals(settings.getString(R.string.sd2tosd1, earlier, chosen), said.getText().toString());
    }
}
