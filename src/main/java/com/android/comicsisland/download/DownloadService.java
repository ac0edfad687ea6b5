package com.android.comicsisland.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussPicBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.net.HttpClient;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.RequestParams;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's background work. A start's "type" extra says what to do: 6 downloads the chapters listed in
 * "add_downtask" (MID/CID rows, a novel's chapters resumed from the novel table; without a list, like 5 and 11, it
 * resumes the unfinished downloads), 17 downloads the novel parts listed in "add_downtask" (MID/CID/PID rows),
 * 10 deletes the downloads of one book ("MID"), 14 the chapters listed in "delete_list" (21: novel parts, MID/CID/PID
 * rows, with their files), 3 pauses one chapter ("MID", "CID"; a comic's or a novel's), 13 stops the chapters in "pause_list"
 * (without a list, like 12, it pauses every download);
 * 22 and 23 send a post ("BlogListBean" or "DiscussBookListBean"; 22 with pictures, uploaded first) and 15 sends a
 * discussion with its pictures ("content": the "contentmap" fields and the "imagelist" paths). Other types are ignored.
 */
public class DownloadService extends Service {

    public static final int TYPE_PAUSE_CHAPTER = 3;
    public static final int TYPE_RESUME = 5;
    public static final int TYPE_START = 6;
    public static final int TYPE_DELETE_BOOK = 10;
    public static final int TYPE_AFTER_DELETE = 11;
    public static final int TYPE_DELETE_CHAPTERS = 14;
    public static final int TYPE_PAUSE_TASK = 12;
    public static final int TYPE_PAUSE_ALL = 13;
    public static final int TYPE_SEND_DISCUSS = 15;
    public static final int TYPE_DOWNLOAD_NOVEL_PARTS = 17;
    public static final int TYPE_DELETE_NOVEL_CHAPTERS = 21;
    public static final int TYPE_SEND_POST_WITH_PICTURES = 22;
    public static final int TYPE_SEND_POST = 23;

    /** Starts the queued downloads. */
    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("type", TYPE_START);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        DownloadManager manager = DownloadManager.getInstance(this);
        switch (intent.getIntExtra("type", -1)) {
            case TYPE_START:
                ArrayList<ContentValues> tasks = intent.getParcelableArrayListExtra("add_downtask");
                manager.setStopRequested(false);
                if (tasks != null) {
                    // chapters of a downloaded novel resume from the novel table; the others are comic chapters
                    manager.downloadBooks(NovelPartDownloader.getInstance(this).resumeChapters(tasks));
                } else {
                    manager.resumeUnfinishedTasks();
                }
                break;
            case TYPE_RESUME:
            case TYPE_AFTER_DELETE:
                manager.setStopRequested(false);
                manager.resumeUnfinishedTasks();
                break;
            case TYPE_DELETE_CHAPTERS:
                ArrayList<ContentValues> chapters = intent.getParcelableArrayListExtra("delete_list");
                if (chapters != null) {
                    for (ContentValues chapter : chapters) {
                        manager.deleteChapter(chapter.getAsString("MID"), chapter.getAsString("CID"));
                    }
                }
                break;
            case TYPE_DELETE_NOVEL_CHAPTERS:
                ArrayList<ContentValues> novelChapters = intent.getParcelableArrayListExtra("delete_list");
                if (novelChapters != null) {
                    NovelPartDownloader.getInstance(this).deleteParts(novelChapters);
                }
                break;
            case TYPE_DOWNLOAD_NOVEL_PARTS:
                ArrayList<ContentValues> novelParts = intent.getParcelableArrayListExtra("add_downtask");
                if (novelParts != null) {
                    NovelPartDownloader.getInstance(this).downloadParts(novelParts);
                }
                break;
            case TYPE_DELETE_BOOK:
                String mid = intent.getStringExtra("MID");
                if (mid != null) {
                    manager.deleteBook(mid);
                }
                break;
            case TYPE_PAUSE_ALL:
                ArrayList<ContentValues> paused = intent.getParcelableArrayListExtra("pause_list");
                if (paused != null) {
                    manager.stopBooks(paused);
                } else {
                    manager.pauseAll();
                }
                break;
            case TYPE_PAUSE_CHAPTER:
                manager.pauseBook(intent.getStringExtra("MID"), intent.getStringExtra("CID"));
                NovelPartDownloader.getInstance(this).pauseChapter(intent.getStringExtra("MID"), intent.getStringExtra("CID"));
                break;
            case TYPE_PAUSE_TASK:
                manager.pauseAll();
                break;
            case TYPE_SEND_POST_WITH_PICTURES:
            case TYPE_SEND_POST:
                Serializable post = intent.getSerializableExtra("BlogListBean");
                sendPost(post != null ? post : intent.getSerializableExtra("DiscussBookListBean"), 0);
                break;
            case TYPE_SEND_DISCUSS:
                sendDiscuss(intent.getBundleExtra("content"));
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Sends the post the screen made, as JSON, to the post address, once its pictures (from the given one on) are
     * uploaded one at a time as the screens upload theirs: each local path becomes the address the upload answers (a
     * picture that is not taken leaves the post unsent).
     */
    private void sendPost(final Serializable post, final int picture) {
        if (post == null) {
            return;
        }
        List<?> pictures = post instanceof BlogListBean ? ((BlogListBean) post).picurls
                : ((DiscussBookListBean) post).picurls;
        if (pictures == null || picture >= pictures.size()) {
            HttpRequest.postString(this, AppConfig.SERVER_URL + AppConfig.blogSendPath, new Gson().toJson(post), null);
            return;
        }
        final Object bean = pictures.get(picture);
        String path = bean instanceof WeiboPicUrlBean ? ((WeiboPicUrlBean) bean).smallpictureurl
                : ((PicUrlBean) bean).bigpicture;
        String key = CommonUtils.encode((AppConfig.keyPrefix + AppConfig.userInfo.uid).getBytes());
        ApiClient.uploadImage(this, key, new File(path), null, null, new ResponseCallback(this) {
            @Override
            public void onResponseSuc(String response) {
                if (!"200".equals(JsonUtils.getString(response, "code"))) {
                    return;
                }
                DiscussPicBean uploaded = JsonUtils.parseObject(JsonUtils.getString(response, "info"), DiscussPicBean.class);
                if (bean instanceof WeiboPicUrlBean) {
                    ((WeiboPicUrlBean) bean).smallpictureurl = uploaded.smallpicture;
                    ((WeiboPicUrlBean) bean).bigpictureurl = uploaded.bigpicture;
                } else {
                    ((PicUrlBean) bean).smallpicture = uploaded.smallpicture;
                    ((PicUrlBean) bean).bigpicture = uploaded.bigpicture;
                }
                sendPost(post, picture + 1);
            }
        });
    }

    /** Sends a discussion's fields and pictures as one multipart upload to the discussion address. */
    @SuppressWarnings("unchecked")
    private void sendDiscuss(Bundle content) {
        if (content == null) {
            return;
        }
        RequestParams params = new RequestParams();
        Map<String, String> fields = (Map<String, String>) content.getSerializable("contentmap");
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                params.put(field.getKey(), field.getValue());
            }
        }
        List<String> images = content.getStringArrayList("imagelist");
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                params.put("image" + i, new File(images.get(i)));
            }
        }
        new HttpClient().post(this, AppConfig.discussUrl, params, null);
    }
}
