/*
 * Static helpers used across the app. Most methods are aliases that forward unchanged to a single
 * working method, so changing that method changes every alias with it. The JSON readers hand off
 * to JsonUtils or Gson and turn failures into null. The string, name and date helpers share
 * isEmpty's rule that the text "null" counts as empty. The file helpers build on copyStream and
 * readStream, which close the streams they are given. The only value kept between calls is the
 * random id behind getDeviceId, made once when the class loads.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.common.LogFileUtil;
import com.google.gson.Gson;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Shared helpers of the app: JSON fields, strings, dates, files, bitmaps, network state.
 */
public class CommonUtils {

    /**
     * Both patterns are used with Locale.CHINA. parseDate tries the date-and-time pattern first
     * and falls back to the bare date.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    // ---- JSON ----

    /** The value of one field of a JSON object text, or null when the text or the field is not there. */
    public static String getJsonValue(String json, String key) {
        return JsonUtils.getString(json, key);
    }

    /**
     * getJsonString, getJsonField, getValue, getStringValue and extractValue all return exactly
     * what getJsonValue returns for the same arguments.
     */
    public static String getJsonString(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String getJsonField(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String getValue(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String getStringValue(String json, String key) {
        return getJsonValue(json, key);
    }

    public static String extractValue(String json, String key) {
        return getJsonValue(json, key);
    }

    /**
     * parseJson only widens the result to Object, so callers must cast it to the class they
     * passed.
     */
    public static Object parseJson(String json, Class<?> type) {
        return fromJson(json, type);
    }

    /**
     * A new Gson is made on each call. Malformed JSON or a type mismatch throws inside fromJson
     * and comes back as null, so null means either no data or bad data.
     */
    public static Object fromJson(String json, Class<?> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- strings ----

    public static boolean isEmpty(String text) {
        // Whitespace-only text and the literal "null" both count as empty. " null" does not,
        // because the equals check compares the untrimmed text.
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    /**
     * isBlank and the five aliases after it all forward to isEmpty, so they share its treatment of
     * "null".
     */
    public static boolean isBlank(String text) {
        return isEmpty(text);
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    public static boolean isEmptyValue(String text) {
        return isEmpty(text);
    }

    public static boolean isEmptyObject(String text) {
        return isEmpty(text);
    }

    public static boolean isNull(String text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isEqual(String first, String second) {
        // TextUtils.equals treats two nulls as equal and a null and a text as unequal, without
        // throwing.
        return TextUtils.equals(first, second);
    }

    public static boolean matches(String first, String second) {
        return isEqual(first, second);
    }

    /** Whether the class name (for instance a ".LoginDialogActivity" short name) holds the given text. */
    public static boolean containsText(String text, String part) {
        // A null on either side gives false instead of throwing, and an empty part matches any
        // non-null text.
        return text != null && part != null && text.contains(part);
    }

    public static boolean contains(String text, String part) {
        return containsText(text, part);
    }

    public static boolean containsString(String text, String part) {
        return containsText(text, part);
    }

    /**
     * isSameActivity, nameMatches and isSameTab are substring tests, not equality: a full name
     * ending in ".LoginDialogActivity" matches that short name.
     */
    public static boolean isSameActivity(String text, String part) {
        return containsText(text, part);
    }

    public static boolean nameMatches(String text, String part) {
        return containsText(text, part);
    }

    public static boolean isSameTab(String text, String part) {
        return containsText(text, part);
    }

    /** Inserts text at an index of the original text (the end when the index is out of range). */
    public static String insertString(String original, String insert, int index) {
        // A null original is treated as empty text, so the result is never null.
        if (original == null) {
            original = "";
        }
        if (insert == null) {
            return original;
        }
        // An out-of-range index appends the text: inserting "X" into "abc" at 7 gives "abcX",
        // while index 1 gives "aXbc".
        if (index < 0 || index > original.length()) {
            index = original.length();
        }
        return original.substring(0, index) + insert + original.substring(index);
    }

    public static String insertText(String original, String insert, int index) {
        return insertString(original, insert, index);
    }

    public static String insertAt(String original, String insert, int index) {
        return insertString(original, insert, index);
    }

    /** path_index.ext: the suffix and index go before the file's extension. */
    public static String appendSuffix(String path, String suffix, int index) {
        // path must not be null. A dot counts as the extension only when it comes after the last
        // slash: "p/img.jpg" with "_" and 2 gives "p/img_2.jpg", while "a.b/c" gives "a.b/c_2".
        int dot = path.lastIndexOf(".");
        if (dot < 0 || dot < path.lastIndexOf("/")) {
            return path + suffix + index;
        }
        return path.substring(0, dot) + suffix + index + path.substring(dot);
    }

    /** A user's screen name as shown in lists: empty text for none. */
    public static String formatScreenName(String name) {
        // A name that isEmpty rejects, including "null", becomes "". Any other name is returned
        // trimmed.
        return isEmpty(name) ? "" : name.trim();
    }

    public static String formatName(String name) {
        return formatScreenName(name);
    }

    public static String formatText(String name) {
        return formatScreenName(name);
    }

    public static String formatNickname(String name) {
        return formatScreenName(name);
    }

    public static String formatUserName(String name) {
        return formatScreenName(name);
    }

    /**
     * getKeyName and formatKeyName apply the same screen-name rule to key names.
     */
    public static String getKeyName(String keyName) {
        return formatScreenName(keyName);
    }

    public static String formatKeyName(String keyName) {
        return formatScreenName(keyName);
    }

    /**
     * Null, blank or non-numeric text, and numbers outside the long range, all give 0. A real zero
     * cannot be told apart from a failure.
     */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    // ---- hashes ----

    /** The MD5 of the bytes as 32 lower-case hex digits. */
    public static String md5(byte[] bytes) {
        try {
            // If MD5 is not available, the catch returns empty text instead of a hash.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff gives a value from 0 to 255, and %02x pads it to two digits, so the
                // 16-byte hash always makes 32 characters.
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * hash, digest, encode and encodeKey all return the MD5 hex of the bytes, not any other
     * encoding.
     */
    public static String hash(byte[] bytes) {
        return md5(bytes);
    }

    public static String digest(byte[] bytes) {
        return md5(bytes);
    }

    public static String encode(byte[] bytes) {
        return md5(bytes);
    }

    public static String encodeKey(byte[] bytes) {
        return md5(bytes);
    }

    /** Chapter image lists come from the server as they are to be read. */
    public static String decryptImages(String key, String images) {
        return images;
    }

    // ---- dates ----

    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        // Sharing one instance would need locking.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(date);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date);
    }

    public static String getCurrentTime() {
        return formatDate(new Date());
    }

    /**
     * Today's date as "yyyy-MM-dd" in the default time zone. isToday compares texts against this
     * value.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
    }

    public static String getToday() {
        return getTodayDate();
    }

    public static String today() {
        return getTodayDate();
    }

    public static String getCurrentDate() {
        return getTodayDate();
    }

    /** Whether a "yyyy-MM-dd..." date text falls on today. */
    public static boolean isToday(String date) {
        // This is a prefix test on the text. Any text that begins with today's date matches,
        // whatever follows, so the stored date must use the same dashed, zero-padded form.
        return !isEmpty(date) && date.trim().startsWith(getTodayDate());
    }

    public static boolean isDateNotToday(String date) {
        return !isToday(date);
    }

    /**
     * isDateValid and isRecentTime are the same today test; neither checks a range.
     */
    public static boolean isDateValid(String date) {
        return isToday(date);
    }

    public static boolean isRecentTime(String date) {
        return isToday(date);
    }

    /**
     * Both ends are inclusive. An empty or unparsable end gives false, and a start later than the
     * end never matches.
     */
    public static boolean isInTimeRange(String start, String end) {
        Date now = new Date();
        Date from = parseDate(start);
        Date to = parseDate(end);
        return from != null && to != null && !now.before(from) && !now.after(to);
    }

    /**
     * Returns null instead of throwing, so every caller must check for null.
     */
    private static Date parseDate(String text) {
        if (isEmpty(text)) {
            return null;
        }
        try {
            // The full timestamp is tried first so that its clock time is kept. A bare date fails
            // here and is parsed by the second pattern.
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(text.trim());
        } catch (Exception e) {
            try {
                return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(text.trim());
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /** A post's time as lists show it: the clock time for today, else the date. */
    public static String formatTime(String time) {
        Date date = parseDate(time);
        if (date == null) {
            // Text that cannot be parsed is shown as given, and null is shown as "".
            return time == null ? "" : time;
        }
        // isToday reads the raw text, not the parsed Date, so only texts starting with today's
        // date get the "HH:mm" form.
        if (isToday(time)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(date);
    }

    /**
     * formatTimeAgo gives the same clock-or-date text as formatTime, not a relative form.
     */
    public static String formatTimeAgo(String time) {
        return formatTime(time);
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        try {
            // getActiveNetworkInfo is null when there is no network. Any exception, such as a
            // missing permission, is also reported as offline.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Only a connected network of TYPE_WIFI counts, so a connected mobile network gives
            // false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /** A GET of the url; the response body, or null when the request fails. */
    public static String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 15 seconds before throwing, and a timeout
            // ends in null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives null without reading the body, the same as a thrown
            // error, so callers cannot tell the two apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // readStream closes the input stream. The finally block then disconnects on every
            // path, including the early null return.
            return readStream(connection.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // An error status makes getInputStream throw, and a body that is not an image makes
            // decodeStream return null. Either way the caller gets null.
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap loadBitmap(String url) {
        // Text starting with "http", which includes "https", is fetched over the network. Anything
        // else, including null, is passed to decodeFile as a local path.
        if (url != null && url.startsWith("http")) {
            return getBitmapFromUrl(url);
        }
        return decodeFile(url);
    }

    // ---- files ----

    public static boolean isSdCardAvailable() {
        // True only when external storage is mounted read-write. A read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return isSdCardAvailable();
    }

    public static boolean hasSdCard() {
        return isSdCardAvailable();
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdcardPath() {
        return getSdCardPath();
    }

    /** Reads the input to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream input) throws IOException {
        // The bytes are decoded as UTF-8 only after the whole stream is read, so a multi-byte
        // character split across two buffer reads stays whole.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(input, output);
        return output.toString("UTF-8");
    }

    /** Copies the input to its end into the output, then closes the input and the output
     *  (closing a ByteArrayOutputStream keeps its bytes and lets it be written on). */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        try {
            // read returns -1 only at the end of the stream. A read of fewer bytes writes just
            // that many.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            // The nested finally closes the output even when closing the input throws. An
            // exception from either close still reaches the caller.
            try {
                input.close();
            } finally {
                output.close();
            }
        }
    }

    /** The text of a file, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            File file = new File(path);
            // A missing file gives null before any stream is opened. Other read errors are caught
            // and also give null.
            if (!file.exists()) {
                return null;
            }
            return readStream(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as readFile: the whole file as UTF-8, or null.
     */
    public static String readFileToString(String path) {
        return readFile(path);
    }

    /** Writes the text to dir/name.txt (where the readers look for it), making the folder when needed. */
    public static void writeFile(String dir, String name, String content) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // ".txt" is appended to name here, so a reader must open name + ".txt". An existing
            // file is overwritten, and null content leaves an empty file.
            FileOutputStream output = new FileOutputStream(new File(folder, name + ".txt"));
            try {
                output.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
            } finally {
                output.close();
            }
        } catch (Exception e) {
            // Failures are only printed. The caller gets no sign that nothing was written.
            e.printStackTrace();
        }
    }

    /**
     * saveFile and saveToFile both write dir/name.txt through writeFile.
     */
    public static void saveFile(String dir, String name, String content) {
        writeFile(dir, name, content);
    }

    public static void saveToFile(String dir, String name, String content) {
        writeFile(dir, name, content);
    }

    /** Copies the image file at source to dir/name. */
    public static void saveImage(String dir, String name, String source) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileInputStream input = new FileInputStream(source);
            try {
                // copyStream closes both the input and the new output. The input.close() below
                // then runs on a stream that is already closed, which has no effect on a
                // FileInputStream.
                copyStream(input, new FileOutputStream(new File(folder, name)));
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when the file does not exist and when the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * Deletes depth-first because File.delete removes only empty folders. For a plain file,
     * listFiles is null and the final delete removes the file itself.
     */
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    /** The text of the log file that LogFileUtil writes. */
    public static String getLogContent() {
        // LOG_DIR is joined to "log.txt" with no separator, so it must already end in one.
        return readFile(LogFileUtil.LOG_DIR + "log.txt");
    }

    // ---- bitmaps ----

    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes an image file scaled down so that its longer side stays near 1280 pixels. */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight, without allocating pixels. An unreadable
        // file sets them to -1, which leaves sample at 1.
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The sample doubles while half of the longer side is still at least 1280. For a
        // 5000-pixel side: 2500 passes, so sample becomes 2; 1250 stops the loop, so the image
        // decodes at about 2500. The result always lies between 1280 and 2560 for large images.
        while (longer / (sample * 2) >= 1280) {
            sample *= 2;
        }
        // This flag must be reset, or the second decode would again fill only the bounds and
        // return null.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeSampledBitmap(path);
    }

    /**
     * compressBitmap and compressImage only downsample while decoding; they do not re-encode the
     * image.
     */
    public static Bitmap compressBitmap(String path) {
        return decodeSampledBitmap(path);
    }

    public static Bitmap compressImage(String path) {
        return decodeSampledBitmap(path);
    }

    /** Saves the bitmap as a JPEG at path. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        BitmapUtils2.saveToFile(bitmap, path);
    }

    /** Saves the bitmap as a JPEG of the given quality under dir; returns the file's path, or null. */
    public static String saveBitmap(Bitmap bitmap, String dir, int quality) {
        if (bitmap == null) {
            return null;
        }
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file is named after the current time in milliseconds plus ".jpg", and the method
            // returns its absolute path.
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            FileOutputStream output = new FileOutputStream(file);
            // quality goes to compress unchanged, on the JPEG scale of 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            output.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- views and screen ----

    public static void setTopDrawable(Context context, TextView textView, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    public static void setDrawable(Context context, TextView textView, int drawableId) {
        // setDrawable puts the icon above the text, the same as setTopDrawable.
        setTopDrawable(context, textView, drawableId);
    }

    public static void setStickButton(Context context, TextView textView, int drawableId, int textId) {
        setTopDrawable(context, textView, drawableId);
        textView.setText(textId);
    }

    public static void setTextDrawable(Context context, TextView textView, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Same as setTopDrawable, except the icon goes to the left of the text.
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public static void setTextViewDrawable(Context context, TextView textView, int drawableId) {
        setTextDrawable(context, textView, drawableId);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name and gives 0 when this system has no such resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenOffTimeout(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            // 60000 ms, one minute, is returned when the setting cannot be read.
            return 60000;
        }
    }

    public static void setScreenOffTimeout(Context context, int millis) {
        try {
            // Writing system settings needs the WRITE_SETTINGS permission. Without it the
            // exception is printed and the timeout stays unchanged.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Made from a random UUID when the class loads, so it changes with every new process and is
     * not tied to the device.
     */
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /** An id of this installation's run, the same for every call. */
    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
