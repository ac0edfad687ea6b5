/*
 * Builds each reader on chapter 1 of novel 201 through NovelReadingTest.openReader, with a user
 * logged in around each test. Private helpers reach the reader view by reflection, tap its middle
 * to toggle the menu, open the settings panel and draw the page into a bitmap. Pixel checks on
 * that bitmap show how a setting changes the page, and a second reader opened afterwards shows
 * which settings were kept.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.utils.AppConfig;
import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.util.ReaderSettings;
import com.peltario.txtreaderlib.viewer.LineGapHelper;
import com.peltario.txtreaderlib.viewer.ReaderView;
import com.peltario.txtreaderlib.viewer.data.ReadConfig;
import com.peltario.txtreaderlib.widget.KReaderSetThemeView;
import com.peltario.txtreaderlib.widget.ThemePageGirdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * The novel reader's menu and its settings panels: themes, brightness, font size, line gap, page
 * turn and page mode, as the user sets them and as a reader opened later shows them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelReaderSettingsTest extends ShopServerTestBase {

    @Before
    public void logIn() {
        AppConfig.userInfo.uid = "10001";
    }

    @After
    public void logOut() {
        AppConfig.userInfo.uid = null;
    }

    /**
     * readerView is private in KingReaderActivity, so reflection is used to reach it.
     */
    private static ReaderView openReader() throws Exception {
        KingReaderActivity activity = NovelReadingTest.openReader(1);
        Field field = KingReaderActivity.class.getDeclaredField("readerView");
        field.setAccessible(true);
        final ReaderView view = (ReaderView) field.get(activity);
        // Both a built page and a laid-out view (width above 0) are needed before the view can be
        // drawn or tapped.
        waitUntil(() -> view.controller.presenter.getCurrentPage() != null && view.getWidth() > 0);
        return view;
    }

    private static void tapMiddle(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // A down and an up 50 ms apart at the view's centre make one tap, which toggles the menu.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the menu and its settings panel. */
    private static KReaderSetThemeView openSettings(ReaderView view) throws Exception {
        tapMiddle(view);
        view.findViewById(R.id.reader_menu_setup).performClick();
        // The settings panel is taken as the last child added to the reader view.
        return (KReaderSetThemeView) view.getChildAt(view.getChildCount() - 1);
    }

    private static Bitmap screen(View view) {
        // The bitmap has the view's own size, so the view must be laid out first or createBitmap
        // fails on a zero width.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The lowest pixel row of the page's text (anything not of the background colour). */
    private static int textBottom(Bitmap page) {
        int bottom = -1;
        for (int y = 0; y < page.getHeight() / 2; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (page.getPixel(x, y) != page.getPixel(1, 1)) {
                    bottom = y;
                }
            }
        }
        return bottom;
    }

    private static boolean hasPixel(Bitmap page, int color) {
        // Only the top half is searched, the same area textBottom scans.
        for (int y = 0; y < page.getHeight() / 2; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (page.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aThemeFontPageTurnAndPageModeSetInTheMenuShowOnThePageAndInTheNextReading() throws Exception {
        ReaderView view = openReader();
        Bitmap before = screen(view);
        // The default theme draws an opaque white background.
        assertEquals(0xFFFFFFFF, before.getPixel(1, 1));

        KReaderSetThemeView settings = openSettings(view);
        assertEquals(View.VISIBLE, settings.getVisibility());
        ThemePageGirdView themes = (ThemePageGirdView) ((LinearLayout) settings.findViewById(R.id.textRead_themeSet_theme)).getChildAt(0);
        // Position 1 picks the second theme in the grid.
        themes.performItemClick(null, 1, 1);
        settings.findViewById(R.id.textRead_themeSet_flipModel_hd).performClick();
        // Two clicks raise the font by two steps, which the reopened reader checks below.
        settings.findViewById(R.id.textRead_themeSet_fontSize_up).performClick();
        settings.findViewById(R.id.textRead_themeSet_fontSize_up).performClick();
        SeekBar light = (SeekBar) settings.findViewById(R.id.textRead_themeSet_lightSeekBar);
        light.setProgress(48);
        // setProgress alone is not a user change, so the panel's listener is called directly with
        // fromUser true, as a drag would do it.
        settings.onProgressChanged(light, 48, true);
        // The first tap hides the settings panel and the second brings back the menu, whose
        // show-method entry is then used.
        tapMiddle(view);
        assertEquals(View.GONE, settings.getVisibility());
        tapMiddle(view);
        view.findViewById(R.id.reader_menu_show_method).performClick();
        view.findViewById(R.id.kr_set_show2).performClick();

        Bitmap after = screen(view);
        assertEquals(0xFFF5EBD0, after.getPixel(1, 1));
        assertTrue(hasPixel(after, 0xFF4A3B24));
        // A larger font pushes the last text row lower in the top half than before.
        assertTrue(textBottom(after) > textBottom(before));
        // A progress of 48 is expected to give a window brightness of 0.5.
        assertEquals(0.5f, ((android.app.Activity) view.getContext()).getWindow().getAttributes().screenBrightness, 0.001f);

        ReaderView reopened = openReader();
        ReaderSettings kept = reopened.controller.settings;
        // Default size plus two steps follows from the two font-up clicks.
        assertEquals(ReaderSettings.DEFAULT_FONT_SIZE + 2 * ReadConfig.FontSize.step, kept.textConfig.font.fontSize);
        assertEquals(14, kept.flipController.flipConfig.state);
        assertEquals(KReaderSetThemeView.FLIP_MODE_SLIDE, kept.flipController.flipConfig.mode);
        assertEquals(2, kept.showMethodConfig.mode);
        assertEquals(0xFFF5EBD0, screen(reopened).getPixel(1, 1));
        assertEquals(0.5f, ((android.app.Activity) reopened.getContext()).getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(((RadioButton) openSettings(reopened).findViewById(R.id.textRead_themeSet_flipModel_hd)).isChecked());
        // The first tap closes the settings panel that openSettings opened and the second shows
        // the menu again.
        tapMiddle(reopened);
        tapMiddle(reopened);
        reopened.findViewById(R.id.reader_menu_show_method).performClick();
        // The chosen show-method button must be drawn in its selected colour when the menu is
        // opened again.
        assertEquals(0xFFE8541E, ((GradientDrawable) reopened.findViewById(R.id.kr_set_show2).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void theCurlPageTurnChosenAfterTheSlideOneStaysInTheNextReading() throws Exception {
        KReaderSetThemeView settings = openSettings(openReader());
        settings.findViewById(R.id.textRead_themeSet_flipModel_hd).performClick();
        // The second choice overrides the first, so the reopened reader must hold the last one.
        settings.findViewById(R.id.textRead_themeSet_flipModel_fz).performClick();

        ReaderView reopened = openReader();
        assertTrue(((RadioButton) openSettings(reopened).findViewById(R.id.textRead_themeSet_flipModel_fz)).isChecked());
        assertEquals(KReaderSetThemeView.FLIP_MODE_SIMULATE, reopened.controller.settings.flipController.flipConfig.mode);
    }

    @Test
    public void theFontGrowsNoFurtherThanTheLargestSize() throws Exception {
        ReaderView view = openReader();
        KReaderSetThemeView settings = openSettings(view);
        // Twenty clicks are more than are needed to reach the limit, so the size must stop at the
        // maximum.
        for (int i = 0; i < 20; i++) {
            settings.findViewById(R.id.textRead_themeSet_fontSize_up).performClick();
        }

        assertEquals(ReadConfig.FontSize.max, view.controller.settings.textConfig.font.fontSize);
        assertEquals(ReadConfig.FontSize.max, openReader().controller.settings.textConfig.font.fontSize);
    }

    @Test
    public void aLineGapWiderThanNormalShowsAsWideAndTakesThisScreensWideGap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // LineGapHelper is initialised before getNormalGap is read, since the gaps come from it.
        LineGapHelper.init(app);
        app.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit()
                .putInt("reader_line_gap", LineGapHelper.getNormalGap() + 1).commit();
        ReaderView view = openReader();

        KReaderSetThemeView settings = openSettings(view);

        assertTrue(((RadioButton) settings.findViewById(R.id.textRead_themeSet_lingGapHigh)).isChecked());
        assertEquals(LineGapHelper.getHighGap(), view.controller.settings.textConfig.font.lineGap);
        // The mapped wide gap must also be what a later reader reads back.
        assertEquals(LineGapHelper.getHighGap(), openReader().controller.settings.textConfig.font.lineGap);
    }

    @Test
    public void traditionalCharactersReloadThePageInTraditionalScript() throws Exception {
        final ReaderView view = openReader();
        // Switching to traditional characters reloads the page, so the test waits for the
        // converted first line.
        openSettings(view).findViewById(R.id.textRead_themeSet_font_fanti).performClick();

        waitUntil(() -> view.controller.presenter.getCurrentPage().getLines().contains("長夜書 第1章。"));
    }

    @Test
    public void autoBuySwitchedOnWhileLoggedOutAsksForLoginOnceAndSwitchesBackOff() throws Exception {
        // This clears the id set by logIn, so the reader opens logged out.
        AppConfig.userInfo.uid = null;
        ReaderView view = openReader();
        CheckBox autoBuy = (CheckBox) openSettings(view).findViewById(R.id.textRead_themeSet_autoBuyCheck);

        autoBuy.performClick();

        KingReaderActivity activity = (KingReaderActivity) view.getContext();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // After the login screen there must be no second start, so the login is asked for only
        // once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(autoBuy.isChecked());
        // The switch goes back off both on screen and in the stored setting.
        assertFalse(ReaderSettings.isAutoBuyEnabled(activity));
    }

    @Test
    public void openingTheSettingsShowsTheKeptAutoBuyChoiceWithoutAskingForLogin() throws Exception {
        AppConfig.userInfo.uid = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_buy_next_part", true).commit();
        ReaderView view = openReader();

        CheckBox autoBuy = (CheckBox) openSettings(view).findViewById(R.id.textRead_themeSet_autoBuyCheck);

        assertTrue(autoBuy.isChecked());
        // Showing the kept choice must not count as a switch, so no login screen is started.
        assertNull(shadowOf((KingReaderActivity) view.getContext()).getNextStartedActivityForResult());
    }
}
