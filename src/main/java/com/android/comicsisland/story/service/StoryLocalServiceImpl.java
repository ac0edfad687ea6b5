/*
 * Routes story collection and reading-position requests to StoryCollectDbOperator, using the
 * database helper held by the GlobalStoryApi singleton. The collection methods pass the helper
 * straight through. The three bookmark methods first check it for null and open it if it is
 * closed, and return null or false without touching the database when a guard fails.
 */
package com.android.comicsisland.story.service;

import android.text.TextUtils;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.peltario.txtreaderlib.viewer.bookmark.BookUrlInfo;
import com.peltario.txtreaderlib.viewer.bookmark.Bookmark;

public class StoryLocalServiceImpl implements StoryLocalService {

    @Override
    public boolean isStoryCollectied(String uid, String bid) {
        // TODO 根据用户判断是否收藏
        DatabaseHelper dbo = GlobalStoryApi.instance().getDbo();
        return StoryCollectDbOperator.hasCollect(dbo, bid);
    }

    @Override
    public void collectStroy(String uid, StoryBean storyBean) {
        // Nothing is stored, and no error is raised, when uid is empty or the bean is null.
        if (!TextUtils.isEmpty(uid) && storyBean != null) {
            DatabaseHelper db = GlobalStoryApi.instance().getDbo();
            StoryCollectDbOperator.insertStoryCollect(db, storyBean);
        }
    }

    @Override
    public void deleteCollectStory(String bookid) {
        DatabaseHelper db = GlobalStoryApi.instance().getDbo();
        StoryCollectDbOperator.deleteCollectData(db, bookid);
    }

    @Override
    public void updateCollectStroy(String uid, StoryBean storyBean) {
        DatabaseHelper db = GlobalStoryApi.instance().getDbo();
        StoryCollectDbOperator.updateStoryCollect(db, storyBean);
    }

    @Override
    public StoryBean queryCollectStroy(String uid, String bid) {
        // TODO 根据用户查询收藏
        DatabaseHelper db = GlobalStoryApi.instance().getDbo();
        return StoryCollectDbOperator.getStoryCollect(db, bid);
    }

    @Override
    public Bookmark loadFileLastBookmark(String filePath) {
        Bookmark modelInfo = null;

        DatabaseHelper dbo = GlobalStoryApi.instance().getDbo();
        // Returns null when the helper or path is null, or when no stored record matches the full
        // path; otherwise the result is the bookmark inside that record.
        if (dbo != null && filePath != null) {
            if (!dbo.isOpen()) {
                dbo.open();
            }
            BookUrlInfo info = StoryCollectDbOperator.getBookUrlByFullPath(dbo, filePath);
            if (info != null) {
                modelInfo = info.bookmark;
            }
        }
        return modelInfo;
    }

    @Override
    public boolean saveFileLastBookmark(String filePath, BookUrlInfo url) {
        boolean isSaveComplete = false;
        DatabaseHelper dbo = GlobalStoryApi.instance().getDbo();
        // filePath only gates the call; what gets saved is url, and false comes back when the
        // helper or path is null.
        if (dbo != null && filePath != null) {
            if (!dbo.isOpen()) {
                dbo.open();
            }
            isSaveComplete = StoryCollectDbOperator.saveBookUrl(dbo, url);
        }
        return isSaveComplete;
    }

    @Override
    public boolean deleteFileLastBookmark(String bid) {
        boolean isSaveComplete = false;

        DatabaseHelper dbo = GlobalStoryApi.instance().getDbo();
        // An empty or null bid returns false without opening the database.
        if (dbo != null && !TextUtils.isEmpty(bid)) {
            if (!dbo.isOpen()) {
                dbo.open();
            }
            isSaveComplete = StoryCollectDbOperator.deleteBookUrl(dbo, bid);
        }
        return isSaveComplete;
    }

}
