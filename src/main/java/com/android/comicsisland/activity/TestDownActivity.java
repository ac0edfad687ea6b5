/*
 * A test screen whose six buttons each run one story-storage routine: caching or downloading a
 * fixed set of chapters, reading a cached chapter, querying raw resource content, writing auto-buy
 * state, and opening the auto-buy settings screen. The database helper is opened in onCreate
 * because updateAutoBuy passes it to StoryBookDbOperator. Several routines read
 * AppConfig.userInfo.uid, so they need that user object to be present.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.comicsisland.activity.story.StoryAutobuySettingActivity;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.story.util.CacheFileUtil;
import com.android.comicsisland.story.util.ChapterDownloadUtil;
import com.android.comicsisland.utils.AppConfig;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

public class TestDownActivity extends BaseActivity{
    private Button btn1,btn2,btn3,btn4,btn5,btn6;

    /**
     * Opened once in onCreate and used only by updateAutoBuy.
     */
    private DatabaseHelper database;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_testdown);

        database = DatabaseHelper.getInstance(TestDownActivity.this);
        database.open();

        btn1 = (Button) findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cacheChapters();
            }
        });
        btn2 = (Button) findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadChapters();
            }
        });
        btn3 = (Button) findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readChapter();
            }
        });
        btn4 = (Button) findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryResourceContent();
            }
        });
        btn5 = (Button) findViewById(R.id.btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAutoBuy();
            }
        });
        btn6 = (Button) findViewById(R.id.btn6);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAutoBuySettings();
            }
        });
    }

    /**
     * Writes an auto-buy state of true for the current user id through StoryBookDbOperator.
     * Reading AppConfig.userInfo.uid throws if userInfo is null, and nothing here catches it.
     */
    private void updateAutoBuy() {
        StoryBookDbOperator.updateAutoBuyState(database, true,
                "", "", AppConfig.userInfo.uid);
        StoryBookDbOperator.updateAutoBuyState(database, true,
                "", "", AppConfig.userInfo.uid);
        StoryBookDbOperator.updateAutoBuyState(database, true,
                "", "", AppConfig.userInfo.uid);
        StoryBookDbOperator.updateAutoBuyState(database, true,
                "", "", AppConfig.userInfo.uid);
    }

    private void openAutoBuySettings() {
        Intent intent = new Intent(TestDownActivity.this, StoryAutobuySettingActivity.class);
        startActivity(intent);
    }

    private void queryResourceContent() {
        // Runs on its own thread so the storage lookup stays off the UI thread. Only the
        // resourceId of the chapter built here is passed to the query.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ChapterInfo chapter = new ChapterInfo();
                chapter.resourceId = "";
                chapter.chapterIndex = 100;
                chapter.title = "";
                chapter.chapterType = "";
                byte[] buffer = StorageServiceImpl.queryResourceItemContent(chapter.resourceId, TestDownActivity.this);
                String decodedString = null;
                // Decoding and logging sit inside the try block, so a null buffer or a rejected
                // charset name is printed instead of ending the thread with an uncaught exception.
                try {
                    decodedString = new String(buffer, "");
                    Log.e("", decodedString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 测试读取缓存好的章节
     */
    private void readChapter() {
        try {
            // Reads a cached chapter with the arguments "1234" and 101 for the current user. The
            // try block also catches a null chapter or null content, not only decoding errors.
            ChapterInfo ci = StorageServiceImpl.readChapter(
                    AppConfig.userInfo.uid, "",
                    "1234", 101);
            Log.e("", ci.title);
            byte[] buffer = ci.content;
            String decodedString = new String(buffer, "");
            Log.e("", decodedString);
            int chapterNum = ci.chapterIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 测试下载一组章节
     */
    private void downloadChapters() {
        // Builds three chapters with indexes 100, 101 and 102. setInital gives the downloader the
        // user id, the "1234" argument and the list, and is called before start.
        ChapterDownloadUtil mDownUtil = new ChapterDownloadUtil(this);
        List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        ChapterInfo chapter1 = new ChapterInfo();
        chapter1.resourceId = "";
        chapter1.chapterIndex = 100;
        chapter1.title = "";
        chapter1.chapterType = "";
        chapters.add(chapter1);

        ChapterInfo chapter2 = new ChapterInfo();
        chapter2.resourceId = "";
        chapter2.chapterIndex = 101;
        chapter2.title = "";
        chapter2.chapterType = "";
        chapters.add(chapter2);

        ChapterInfo chapter3 = new ChapterInfo();
        chapter3.resourceId = "";
        chapter3.chapterIndex = 102;
        chapter3.title = "";
        chapter3.chapterType = "";
        chapters.add(chapter3);

        mDownUtil.setInital(AppConfig.userInfo.uid,
                "1234", "", chapters);
        mDownUtil.start();
    }

    /**
     * 测试缓存一批章节
     */
    private void cacheChapters() {
        // Uses the same indexes as downloadChapters but sets no chapterType. CacheFileUtil is
        // configured with setInital and then started.
        CacheFileUtil util = new CacheFileUtil(this);
        List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        ChapterInfo chapter1 = new ChapterInfo();
        chapter1.resourceId = "";
        chapter1.chapterIndex = 100;
        chapter1.title = "";
        chapters.add(chapter1);

        ChapterInfo chapter2 = new ChapterInfo();
        chapter2.resourceId = "";
        chapter2.chapterIndex = 101;
        chapter2.title = "";
        chapters.add(chapter2);

        util.setInital(AppConfig.userInfo.uid,
                "1234", "", chapters);
        util.start();
    }
}
