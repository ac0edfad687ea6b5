/*
 * Fetches a big book's detail in the background, caches the raw reply and passes any rating to the
 * detail screen. run() makes a blocking HTTP GET, so it must run off the main thread. It saves the
 * reply before checking it, parses info.comicsdetail with Gson, stores the grade on the activity
 * and posts the discussion count to ratingHandler.
 */
package com.android.comicsisland.activity;

import android.os.Message;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

class BookDetailFetchTask implements Runnable {
    private final String bookId;
    final BookDetailActivity activity;

    BookDetailFetchTask(BookDetailActivity activity, String bookId) {
        this.bookId = bookId;
        this.activity = activity;
    }

    @Override
    public void run() {
        String response = CommonUtils.httpGet("http://comic-api.example/comic/comicsdetail_v2"
                + "?bigbookid=" + bookId);
        String downloadPath = PrefsUtil.getString(activity, "DownloadPath", "path", "");
        // The cache folder is <DownloadPath>/<bookKey>big and the file name is <bookKey>s; with
        // path /sdcard/x and key 12 this gives folder /sdcard/x/12big and file 12s.
        String cacheDir = downloadPath + "/" + activity.bookKey + "big";
        CommonUtils.saveToFile(cacheDir, activity.bookKey + "s", response);
        if ((CommonUtils.isEmpty(response)) || (!CommonUtils.getJsonValue(response, "code").equals("200"))) {
            return;
        }
        String info = CommonUtils.getJsonValue(response, "info");
        String detailJson = CommonUtils.getJsonValue(info, "comicsdetail");
        new ArrayList();
        // Two characters or fewer is at most an empty array such as [], so there is nothing to
        // parse.
        if (detailJson.length() <= 2)
            return;
        Gson gson = new Gson();
        Type listType = new BigBookDetailListType(this).getType();
        ArrayList detailList = (ArrayList) gson.fromJson(detailJson, listType);
        if ((detailList == null) || (detailList.size() <= 0))
            return;
        // Only the first bean is read. Both values arrive as strings, and if either is empty the
        // screen is not updated.
        String gradeScore = ((BigBookBean) detailList.get(0)).gradescore;
        String discussCount = ((BigBookBean) detailList.get(0)).discusscount;
        if ((CommonUtils.isEmpty(gradeScore)) || (CommonUtils.isEmpty(discussCount)))
            return;
        // ratingValue is set before the message is sent, so the handler sees the new grade; arg1
        // carries the discussion count and what=1 tags the message.
        activity.ratingValue = Float.parseFloat(gradeScore);
        int discussNumber = Integer.parseInt(discussCount);
        Message message = activity.ratingHandler.obtainMessage();
        message.what = 1;
        message.arg1 = discussNumber;
        activity.ratingHandler.sendMessage(message);
    }
}
