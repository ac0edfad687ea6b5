package com.peltario.txtreaderlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltario.txtreaderlib.viewer.LineGapHelper;

/**
 * Reader switches kept in the app's preferences ("com.android.comicsisland"); an instance is the
 * novel reader's page settings, read when the reader opens and saved when they change.
 */
public class ReaderSettings {

    /** Written by the reader screen on each day/night change: true while reading by day. */
    private static final String DAY_NIGHT_MODE_KEY = "story_day_night_mode";
    public static final int DEFAULT_FONT_SIZE = 18;
    /** No brightness chosen: the window follows the system's. */
    public static final int NO_BRIGHTNESS = -1;
    /** KReaderSetThemeView.FLIP_MODE_SIMULATE, the page turn before any is chosen. */
    private static final int DEFAULT_FLIP_MODE = 101;

    public final Style dayStyle = new Style();
    public final Style nightStyle = new Style();
    public final LanguageConfig languageConfig = new LanguageConfig();
    public final TextConfig textConfig = new TextConfig();
    public final FlipController flipController = new FlipController();
    public final ShowMethodConfig showMethodConfig = new ShowMethodConfig();
    public final Display display = new Display();

    private final SharedPreferences preferences;
    /** Whether the reader's menu is open (not kept). */
    private boolean toolbarShown;

    public ReaderSettings(Context context) {
        preferences = prefs(context);
        LineGapHelper.init(context);
        dayStyle.brightness = preferences.getInt("reader_day_brightness", NO_BRIGHTNESS);
        dayStyle.themeId = preferences.getLong("reader_day_theme", 1);
        nightStyle.brightness = preferences.getInt("reader_night_brightness", NO_BRIGHTNESS);
        languageConfig.traditional = preferences.getInt("reader_traditional", 0);
        textConfig.font.fontSize = preferences.getInt("reader_font_size", DEFAULT_FONT_SIZE);
        textConfig.font.lineGap = preferences.getInt("reader_line_gap", LineGapHelper.getNormalGap());
        flipController.flipConfig.state = preferences.getInt("reader_flip_state", 0);
        flipController.flipConfig.mode = preferences.getInt("reader_flip_mode", DEFAULT_FLIP_MODE);
        showMethodConfig.mode = preferences.getInt("reader_show_method", 1);
    }

    /** Whether the reader last read by night. */
    public boolean isNightMode() {
        return !preferences.getBoolean(DAY_NIGHT_MODE_KEY, true);
    }

    public boolean isToolbarShown() {
        return toolbarShown;
    }

    public void setToolbarShown(boolean toolbarShown) {
        this.toolbarShown = toolbarShown;
    }

    public void save() {
        preferences.edit()
                .putInt("reader_day_brightness", dayStyle.brightness)
                .putLong("reader_day_theme", dayStyle.themeId)
                .putInt("reader_night_brightness", nightStyle.brightness)
                .putInt("reader_traditional", languageConfig.traditional)
                .putInt("reader_font_size", textConfig.font.fontSize)
                .putInt("reader_line_gap", textConfig.font.lineGap)
                .putInt("reader_flip_state", flipController.flipConfig.state)
                .putInt("reader_flip_mode", flipController.flipConfig.mode)
                .putInt("reader_show_method", showMethodConfig.mode)
                .apply();
    }

    /** A day or night look: the window brightness (percent) and, by day, the page theme. */
    public static class Style {
        public int brightness;
        public long themeId;
    }

    public static class LanguageConfig {
        /** 1: chapters are shown in traditional characters. */
        public int traditional;
    }

    public static class TextConfig {
        public final Font font = new Font();
    }

    public static class Font {
        /** In sp. */
        public int fontSize;
        /** Pixels between lines. */
        public int lineGap;
    }

    public class FlipController {
        public final FlipConfig flipConfig = new FlipConfig();

        public void setFlipState(int state) {
            flipConfig.state = state;
            save();
        }
    }

    public static class FlipConfig {
        public int state;
        /** One of KReaderSetThemeView's FLIP_MODE_ values. */
        public int mode;
    }

    /** A page turn closes the menu; a hidden reader view draws nothing until shown again. */
    public static class Display {
        public boolean isAutoHideMenu() {
            return true;
        }

        public boolean isPauseWhenHidden() {
            return true;
        }
    }

    public static class ShowMethodConfig {
        public int mode;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE);
    }

    /** Whether reader settings can be read (a context is there). */
    public static boolean isAvailable(Context context) {
        return context != null;
    }

    /** Whether adverts may be shown ("ad_allowed", off unless set). */
    public static boolean isAllowed(Context context) {
        return prefs(context).getBoolean("ad_allowed", false);
    }

    /** Whether queued downloads start by themselves when the app starts ("auto_download"). */
    public static boolean isAutoDownload(Context context) {
        return prefs(context).getBoolean("auto_download", false);
    }

    /** Whether queued downloads may start when the reader closes ("download_after_read", on unless set). */
    public static boolean canStartDownload(Context context) {
        return prefs(context).getBoolean("download_after_read", true);
    }

    /** Whether the reader may refresh the account before a paid chapter. */
    public static boolean canRefreshAccount(Context context) {
        return context != null;
    }

    /** Whether the next chapter is bought without asking ("auto_buy_next_part"). */
    public static boolean isAutoBuyEnabled(Context context) {
        return prefs(context).getBoolean("auto_buy_next_part", false);
    }
}
