/*
 * Resolves a chapter's location in three steps. It takes the chapter's own fn first, then the
 * stored chapter row for that position, then a novel-server address built from the book id and the
 * chapter's one-based number.
 */
package com.android.comicsisland.database.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.viewer.manager.ReaderConfig;

import java.util.List;

/**
 * Tells the reader where a novel chapter's content is: its file from the chapter list (kept in
 * the database), else the novel server's chapter-file address.
 */
public class StoryChapterLoader implements ReaderConfig {

    private final DatabaseHelper dbManager;

    public StoryChapterLoader(DatabaseHelper dbManager, Context context) {
        this.dbManager = dbManager;
    }

    @Override
    public String getChapterUrl(String bookId, ChapterInfo chapter) {
        String file = chapter.fn;
        if (TextUtils.isEmpty(file)) {
            // Chapter indexes count from 0 and the stored oid counts from 1, so index 4 asks for
            // the row with oid 5.
            List<StoryPartBean> parts = StoryCollectDbOperator.getStoryChaptersListByOID(dbManager, bookId, chapter.index + 1, 1);
            // The row's fn is taken only when its oid matches the wanted number, so a row for
            // another chapter is never used.
            if (!parts.isEmpty() && parts.get(0).getOid() == chapter.index + 1) {
                file = parts.get(0).getFn();
            }
        }
        if (TextUtils.isEmpty(file)) {
            // For example, book "12" at index 0 gives the address ending in "?bid=12&oid=1".
            file = GlobalStoryApi.URL_GET_VOLUME_FILE_NAME + "?bid=" + bookId + "&oid=" + (chapter.index + 1);
        }
        return file;
    }
}
