package com.android.comicsisland.common;

import android.content.Context;
import android.os.Environment;

import com.android.comicsisland.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log file (LOG_DIR + "log.txt"): failures of logins and requests and reading errors are appended
 * as lines, and LogUpLoadService sends the file and deletes it.
 */
public class LogFileUtil {

    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/manhuadao/log/";

    private static final LogFileUtil INSTANCE = new LogFileUtil();

    public static LogFileUtil getInstance() {
        return INSTANCE;
    }

    /** Makes the log folder. */
    public void init(Context context) {
        new File(LOG_DIR).mkdirs();
    }

    private static synchronized void append(String line) {
        try {
            File dir = new File(LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream output = new FileOutputStream(new File(dir, "log.txt"), true);
            try {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                output.write((time + "\t" + line + "\n").getBytes("UTF-8"));
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One line: the message, its kind and the job it came from. */
    public static void writeLog(Context context, String message, String kind, String job) {
        append(job + "\t" + kind + "\t" + message);
    }

    /** One line for a page that failed to load: the error and where it happened. */
    public static void writeError(Context context, String error, String detail, String url, String bookId,
            String bookName, String chapterId, String index) {
        append("error\t" + error + "\t" + detail + "\t" + url + "\t" + bookId + "\t" + bookName + "\t" + chapterId
                + "\t" + index);
    }

    /** The log's text, or null when there is none. */
    public static String readLog(Context context) {
        return CommonUtils.readFile(LOG_DIR + "log.txt");
    }
}
