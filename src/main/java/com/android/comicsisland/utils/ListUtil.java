/*
 * Reader settings live in one SharedPreferences file: each is written one key at a time with a
 * blocking commit and read back on demand. buildSetting turns the saved mode and hand flags into
 * the reader's Setting, and the window helpers apply brightness and orientation to the reading
 * Activity. Chapter access combines a part's own flags with per-device unlock marks kept in a
 * second preferences file. The release helpers clear drawables through a view tree so views no
 * longer hold them.
 */
package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.ComicChapterBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.entitys.BalanceEntity;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.ScaleType;
import com.zenririo.comicsreader.reader.setting.Setting;

import java.util.List;

/**
 * The comic reader's settings kept in the app's preferences (reading mode, hand, brightness, night mode,
 * volume-key paging, corner tip, ...), applying them to the reading window, the access rules of chapters, and
 * releasing the reader's views.
 */
public class ListUtil {

    private static final String PREFS = "com.android.comicsisland";
    private static final String KEY_LANDSCAPE = "read_landscape";
    private static final String KEY_PAGER = "read_pager_mode";
    private static final String KEY_LEFT_HABIT = "read_left_habit";
    private static final String KEY_BRIGHTNESS = "read_brightness";
    private static final String KEY_FOLLOW_SYSTEM = "read_brightness_system";
    /**
     * toggleNightMode is the only code here that reads or writes this key.
     */
    private static final String KEY_NIGHT = "isNightModel1712";
    private static final String KEY_VOLUME = "read_volume_paging";
    private static final String KEY_NOT_DOWNLOAD = "read_not_download";
    private static final String KEY_RIGHT_CORNER = "read_right_corner";
    private static final String KEY_BOTTOM_TIP = "read_bottom_tip";
    /**
     * Holds one boolean per unlocked chapter, keyed as bookId + "_" + partNumber, for example
     * "123_5".
     */
    private static final String UNLOCKED_PREFS = "unlocked_parts";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored, so the next read sees
        // it.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    // ---- window ----

    /** Full screen, screen kept on, and the orientation last chosen. */
    public static void initReadWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep-screen-on lasts while this window is shown, so the screen does not dim during
        // reading.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Applies the saved brightness to the reading window. */
    public static void applyReadSettings(Activity activity) {
        int brightness = getSavedBrightness(activity);
        // A saved value of 0 means none was ever saved, and the follow-system flag wins over a
        // saved value; in both cases the window keeps the system brightness. Example: saved 200
        // with follow off gives 200 / 255, about 0.78.
        if (brightness > 0 && !prefs(activity).getBoolean(KEY_FOLLOW_SYSTEM, false)) {
            // save is false because the value comes from the preferences already, so the follow
            // flag is left as it is.
            setBrightness(activity, brightness, false);
        }
    }

    /** Turns the screen to the orientation the reading mode needs. */
    public static void applyReaderMode(Activity activity, ReaderMode mode) {
        // Only MODE_LAND_LIST is landscape; paging and the portrait list both lock the screen to
        // portrait.
        activity.setRequestedOrientation(mode == ReaderMode.MODE_LAND_LIST
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // ---- brightness ----

    public static int getSavedBrightness(Context context) {
        return prefs(context).getInt(KEY_BRIGHTNESS, 0);
    }

    public static int getSystemBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            // When the system value cannot be read, 128, the middle of the 0-255 range, is used.
            return 128;
        }
    }

    /** Sets the window's brightness (0-255); save keeps it for the next reading. */
    public static void setBrightness(Activity activity, int brightness, boolean save) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The lower clamp keeps the window from getting 0: 0 becomes 1 / 255, about 0.004, and 255
        // becomes 1.0. Only the lower end is clamped, so callers must keep brightness at most 255.
        params.screenBrightness = Math.max(brightness, 1) / 255f;
        activity.getWindow().setAttributes(params);
        if (save) {
            // Saving a manual value also clears the follow-system flag, so applyReadSettings uses
            // it on the next reading.
            prefs(activity).edit().putInt(KEY_BRIGHTNESS, brightness).putBoolean(KEY_FOLLOW_SYSTEM, false).commit();
        }
    }

    /** The system brightness changed: the window follows the system again. */
    public static void onSystemBrightnessChanged(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands the window's brightness back to the system setting.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
        put(activity, KEY_FOLLOW_SYSTEM, true);
    }

    /** Switches night mode; the answer is whether it is on now. */
    public static boolean toggleNightMode(Activity activity) {
        // The flag defaults to false, so the first call ever turns night mode on and stores true.
        boolean night = !prefs(activity).getBoolean(KEY_NIGHT, false);
        put(activity, KEY_NIGHT, night);
        return night;
    }

    // ---- reading mode ----

    public static void saveLandscape(Context context, boolean landscape) {
        put(context, KEY_LANDSCAPE, landscape);
    }

    public static void savePagerMode(Context context, boolean pager) {
        put(context, KEY_PAGER, pager);
    }

    public static void saveLeftHabit(Context context, boolean left) {
        put(context, KEY_LEFT_HABIT, left);
    }

    /** Pages fill the width in list modes and fit the screen when paging. */
    public static ScaleType getScaleType(Context context) {
        // Looks only at the pager flag, not at the landscape flag.
        return prefs(context).getBoolean(KEY_PAGER, false) ? ScaleType.FIT_CENTER : ScaleType.FIT_WIDTH;
    }

    /** Paging right-to-left with the left hand swaps next and previous chapter. */
    public static ChapterMode resolveChapterMode(ChapterMode mode, Setting setting) {
        // Only paging with the left hand swaps. Any other mode, or a null setting, returns mode
        // unchanged. Example: NEXT_CHAPTER with MODE_VIEWPAGER and LEFT_HABIT gives PREV_CHAPTER,
        // and any value other than NEXT_CHAPTER gives NEXT_CHAPTER.
        if (setting != null && setting.getReaderMode() == ReaderMode.MODE_VIEWPAGER
                && setting.getHabit() == Habit.LEFT_HABIT) {
            return mode == ChapterMode.NEXT_CHAPTER ? ChapterMode.PREV_CHAPTER : ChapterMode.NEXT_CHAPTER;
        }
        return mode;
    }

    /**
     * The reader's setting: the reading mode saved for the book (a ReaderMode name) or else the last one chosen,
     * the hand, and the scale type.
     */
    public static Setting buildSetting(Context context, String bookReadMode) {
        ReaderMode mode = null;
        // The match is exact and case-sensitive. A null or unknown bookReadMode leaves mode null,
        // and the saved flags decide instead.
        for (ReaderMode each : ReaderMode.values()) {
            if (each.name().equals(bookReadMode)) {
                mode = each;
            }
        }
        if (mode == null) {
            // The landscape flag is checked first, so with both landscape and pager saved, the
            // landscape list wins; with neither, the portrait list is used.
            if (prefs(context).getBoolean(KEY_LANDSCAPE, false)) {
                mode = ReaderMode.MODE_LAND_LIST;
            } else if (prefs(context).getBoolean(KEY_PAGER, false)) {
                mode = ReaderMode.MODE_VIEWPAGER;
            } else {
                mode = ReaderMode.MODE_PORTRAIT_LIST;
            }
        }
        Habit habit = prefs(context).getBoolean(KEY_LEFT_HABIT, false) ? Habit.LEFT_HABIT : Habit.RIGHT_HABIT;
        Setting setting = new Setting.Builder().setReaderMode(mode).setHabit(habit).build();
        // The scale type follows the chosen mode rather than getScaleType, so a per-book mode gets
        // its own scale: FIT_CENTER only for paging.
        setting.setScaleType(mode == ReaderMode.MODE_VIEWPAGER ? ScaleType.FIT_CENTER : ScaleType.FIT_WIDTH);
        return setting;
    }

    /** A reading-setting option's look: its text colour and background. */
    public static void setOptionStyle(TextView view, int colorId, int backgroundId) {
        // colorId must be a colour resource id, not a colour value, since it is resolved through
        // the view's resources.
        view.setTextColor(view.getResources().getColor(colorId));
        view.setBackgroundResource(backgroundId);
    }

    // ---- switches of the more-settings screen ----

    public static boolean isVolumeKeyPaging(Context context) {
        return prefs(context).getBoolean(KEY_VOLUME, false);
    }

    public static boolean isReadVolumeEnabled(Context context) {
        return isVolumeKeyPaging(context);
    }

    public static void setReadVolumeEnabled(Context context, boolean enabled) {
        put(context, KEY_VOLUME, enabled);
    }

    public static boolean isReadNotDownloadEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NOT_DOWNLOAD, false);
    }

    public static void setReadNotDownloadEnabled(Context context, boolean enabled) {
        put(context, KEY_NOT_DOWNLOAD, enabled);
    }

    public static boolean isRightCornerEnabled(Context context) {
        // Right corner and bottom tip default to on when never saved; the volume and not-download
        // switches default to off.
        return prefs(context).getBoolean(KEY_RIGHT_CORNER, true);
    }

    public static void setRightCornerEnabled(Context context, boolean enabled) {
        put(context, KEY_RIGHT_CORNER, enabled);
    }

    public static boolean isShowBottomTip(Context context) {
        return prefs(context).getBoolean(KEY_BOTTOM_TIP, true);
    }

    public static void setShowBottomTip(Context context, boolean enabled) {
        put(context, KEY_BOTTOM_TIP, enabled);
    }

    // ---- chapter access ----

    /** Whether the chapter was unlocked (bought) on this device. */
    public static boolean isPartAvailable(Context context, String bookId, String partNumber) {
        // The key is built by string concatenation, so a null bookId or partNumber becomes the
        // text "null" inside the key.
        return context.getSharedPreferences(UNLOCKED_PREFS, Context.MODE_PRIVATE).getBoolean(bookId + "_" + partNumber, false);
    }

    public static boolean isPartUnlocked(Context context, String bigBookId, String bookId, String partNumber) {
        // A chapter counts as unlocked when it was marked under either the big-book id or the book
        // id.
        return isPartAvailable(context, bigBookId, partNumber) || isPartAvailable(context, bookId, partNumber);
    }

    /** Free and limited-free chapters, bought ones, and monthly chapters for monthly members can be read. */
    public static boolean canReadPart(Context context, String uid, boolean monthly, String bigBookId, String bookId,
            MhdPartBean part) {
        if (part == null) {
            return false;
        }
        // Free, limited-free, priceless (null or empty currentprice) and already bought ("1")
        // chapters pass before any preference is read.
        if (part.isFree() || part.getIslimited() || TextUtils.isEmpty(part.currentprice) || "1".equals(part.buy)) {
            return true;
        }
        // Monthly chapters open only when the reader is a monthly member and the part's monthtype
        // is "1".
        if (monthly && "1".equals(part.monthtype)) {
            return true;
        }
        return isPartUnlocked(context, bigBookId, bookId, part.partnumber);
    }

    /** A chapter with its page addresses as the reader takes it. */
    public static ComicChapterBean toComicChapter(MhdPartBean part, int partIndex, int partCount,
            List<SourceReadBean> pages, String clarity) {
        ComicChapterBean chapter = new ComicChapterBean();
        chapter.chapterId = part.partnumber;
        chapter.chapterName = part.name;
        // chapterId keeps partnumber as text, while chapterIndex holds its numeric form.
        chapter.chapterIndex = NumberUtils.toInt(part.partnumber);
        chapter.partIndex = partIndex;
        chapter.partCount = partCount;
        chapter.clarity = clarity;
        // With null pages, the chapter gets no page addresses; otherwise the pages keep the list's
        // order.
        if (pages != null) {
            for (SourceReadBean page : pages) {
                chapter.urls.add(new ComicChapterBean.PageUrl(page.imgurl));
            }
        }
        return chapter;
    }

    /** After a purchase: the chapter with the number is marked bought; it is returned (null when not listed). */
    public static MhdPartBean updateBoughtPart(List<MhdPartBean> parts, BalanceEntity balance, String partNumber) {
        // Only the first part with a matching number is marked and returned; TextUtils.equals
        // treats two null numbers as equal.
        for (MhdPartBean part : parts) {
            if (TextUtils.equals(part.partnumber, partNumber)) {
                part.buy = "1";
                return part;
            }
        }
        return null;
    }

    public static void remove(List<MhdPartBean> parts, MhdPartBean part) {
        // Walking backwards means a removal does not shift the elements still to visit. Every part
        // with the same number is removed, not only the given object.
        for (int i = parts.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(parts.get(i).partnumber, part.partnumber)) {
                parts.remove(i);
            }
        }
    }

    // ---- releasing views ----

    public static void release(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
            // The background is cleared as well, so neither drawable stays attached to the view.
            view.setBackgroundDrawable(null);
        }
    }

    public static void releaseTextView(TextView view) {
        if (view != null) {
            Drawable[] drawables = view.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // Clearing the callback detaches the drawable from the view, so it no longer
                    // refers back to it.
                    drawable.setCallback(null);
                }
            }
            view.setCompoundDrawables(null, null, null, null);
        }
    }

    public static void releaseViewGroup(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // ImageView is tested first. TextView subclasses such as Button and EditText take the
            // TextView branch. Nested groups are handled by recursion at any depth, and other leaf
            // views are left untouched.
            if (child instanceof ImageView) {
                release((ImageView) child);
            } else if (child instanceof TextView) {
                releaseTextView((TextView) child);
            } else if (child instanceof ViewGroup) {
                releaseViewGroup((ViewGroup) child);
            }
        }
    }
}
