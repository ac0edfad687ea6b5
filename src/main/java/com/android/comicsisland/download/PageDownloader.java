package com.android.comicsisland.download;

import android.content.Context;

import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps a downloaded comic readable offline: saves its detail, its sources and its part list into
 * the download folder, where the detail and part screens look for them first.
 */
public class PageDownloader {

    /**
     * Writes "<path>/<bigBookId>big/<bigBookId>s.txt" (detail), "<bigBookId>p.txt" (sources) beside
     * it, and "<path>/<bookId>/<bookId>.txt" (parts). A failed request leaves its file unwritten.
     * Runs the requests on the calling thread.
     */
    public static void downloadComicInfo(Context context, String bigBookId, String bookId) {
        String path = PrefsUtil.getPreferenceString(context, "DownloadPath", "path", "");
        String bigDir = path + "/" + bigBookId + "big";
        save(bigDir, bigBookId + "s", CommonUtils.httpGet("http://api.example/comic/comicsdetail_v2?bigbookid=" + bigBookId));
        save(bigDir, bigBookId + "p", CommonUtils.httpGet("http://api.example/comic/bigbooksource_v3?bigbookid=" + bigBookId));
        save(path + "/" + bookId, bookId, CommonUtils.httpGet("http://api.example/comic/downloadcomicsview_v3?bookid=" + bookId));
    }

    private static void save(String dir, String name, String json) {
        if (!CommonUtils.isEmpty(json) && "200".equals(CommonUtils.getJsonValue(json, "code"))) {
            CommonUtils.saveFile(dir, name, json);
        }
    }

    /**
     * The page list of one part, as the reader asks for it: partVersion "3" sends the source part
     * URL, anything else asks for version 1. Null when the request fails.
     */
    public static String fetchPageContent(String mid, String cid, String partVersion, String sourceUrl) {
        String url = "http://api.example/comic/comicsread_v3?bookid=" + mid + "&partid=" + cid;
        try {
            if ("3".equals(partVersion) && sourceUrl != null) {
                url += "&parturl=" + URLEncoder.encode(sourceUrl, "utf-8") + "&partVersion=3";
            } else {
                url += "&partVersion=1";
            }
        } catch (Exception e) {
            return null;
        }
        return CommonUtils.httpGet(url);
    }

    /**
     * Saves one page image as "<downloadPath>/<mid>/<cid>/<last segment of pageUrl>", where the
     * readers look for downloaded pages. The referer, when given, is sent with the request.
     * Returns true once the file is written.
     */
    public static boolean downloadPage(Context context, String mid, String cid, String pid, String pageUrl, String referer, String downloadPath) {
        if (pageUrl == null) {
            return false;
        }
        File folder = new File(downloadPath + "/" + mid + "/" + cid);
        File file = new File(folder, pageUrl.substring(pageUrl.lastIndexOf('/') + 1));
        HttpURLConnection connection = null;
        try {
            folder.mkdirs();
            connection = (HttpURLConnection) new URL(pageUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (referer != null && referer.length() > 0) {
                connection.setRequestProperty("Referer", referer);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                CommonUtils.copyStream(in, out);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
