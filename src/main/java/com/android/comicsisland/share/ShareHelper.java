package com.android.comicsisland.share;

import android.app.Activity;
import android.content.Intent;

import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.story.StoryBean;

/**
 * Shares a comic (optionally at a chapter) or a novel through the share panel, with the book's page on the
 * share site as the link.
 */
public class ShareHelper {

    private static final String SHARE_SITE = "http://www.comicshare.example/Share/";
    private static final String SHARE_PANEL = "com.android.comicsisland.activity.ShareDialogNewActivity";

    private static void openPanel(Activity activity, String from, String title, String content, String url,
            String iconUrl) {
        Intent intent = new Intent().setClassName(activity, SHARE_PANEL);
        intent.putExtra("shareTitle", title);
        intent.putExtra("shareContent", content);
        intent.putExtra("shareUrl", url);
        intent.putExtra("shareIconUrl", iconUrl);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void shareBook(Activity activity, MhdBookBean book) {
        openPanel(activity, "detail", book.title, book.shortIntro,
                SHARE_SITE + "Comic/ComicDetail?bigbookid=" + book.bigbook_id, book.cover);
    }

    /** Shares the comic at the chapter being read; latestPartNumber is the newest chapter's number. */
    public static void share(Activity activity, MhdBookBean book, MhdPartBean part, String latestPartNumber) {
        String title = part == null ? book.title : book.title + " " + part.name;
        openPanel(activity, "read", title, book.shortIntro,
                SHARE_SITE + "Comic/ComicDetail?bigbookid=" + book.bigbook_id
                        + (part == null ? "" : "&partnumber=" + part.partnumber) + "&latest=" + latestPartNumber,
                book.cover);
    }

    public static void shareStory(Activity activity, StoryBean story) {
        share(activity, story.bid, story.bn, null, story.fm, story.sm);
    }

    /** Shares a novel at a chapter (chapterId) when one is given. */
    public static void share(Activity activity, String bookId, String bookName, String chapterId, String coverUrl,
            String intro) {
        openPanel(activity, "story", bookName, intro,
                SHARE_SITE + "Story/StoryDetail?bookid=" + bookId + (chapterId == null ? "" : "&vid=" + chapterId),
                coverUrl);
    }
}
