package com.android.comicsisland.share;

import android.app.Activity;

import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.utils.ShareUtils;

/**
 * Shares a comic (optionally at a chapter) or a novel through the share panel, with the book's page on the
 * share site as the link.
 */
public class ShareHelper {

    private static final String SHARE_SITE = "http://www.comicshare.example/Share/";

    public static void shareBook(Activity activity, MhdBookBean book) {
        ShareUtils.share(activity, "detail", book.title, book.shortIntro,
                SHARE_SITE + "Comic/ComicDetail?bigbookid=" + book.bigbook_id, book.cover, "book", null);
    }

    /** Shares the comic at the chapter being read; latestPartNumber is the newest chapter's number. */
    public static void share(Activity activity, MhdBookBean book, MhdPartBean part, String latestPartNumber) {
        String title = part == null ? book.title : book.title + " " + part.name;
        ShareUtils.share(activity, "read", title, book.shortIntro,
                SHARE_SITE + "Comic/ComicDetail?bigbookid=" + book.bigbook_id
                        + (part == null ? "" : "&partnumber=" + part.partnumber) + "&latest=" + latestPartNumber,
                book.cover, "read", null);
    }

    public static void shareStory(Activity activity, StoryBean story) {
        share(activity, story.bid, story.bn, null, story.fm, story.sm);
    }

    /** Shares a novel at a chapter (vid) when one is given. */
    public static void share(Activity activity, String bookId, String bookName, String chapterId, String coverUrl,
            String intro) {
        ShareUtils.share(activity, "story", bookName, intro,
                SHARE_SITE + "Story/StoryDetail?bookid=" + bookId + (chapterId == null ? "" : "&vid=" + chapterId),
                coverUrl, "story", null);
    }
}
