/*
 * Follows a book comment from entry to display. The post screen, opened on book 101 for signed-in
 * user 1001, must finish on send and start DownloadService. The service is run by hand until the
 * server data holds the post. BookCommentActivity, opened on the same book, must then show the
 * post on its newest-comments page. A second test checks that a two-character comment neither
 * closes the screen nor starts the service.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class PostComicDiscussActivityTest extends ShopServerTestBase {

    private static final String COMMENT = "海岛的地图终于拼好了，期待下一话的冒险！";

    @Before
    public void signIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    /**
     * Opens the post screen as the book detail screen would, with the book's id and name and a
     * from extra naming BookDetailActivity.
     */
    private static PostComicDiscussActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostComicDiscussActivity.class)
                .putExtra("bookid", "101").putExtra("bookname", "海岛冒险").putExtra("from", "BookDetailActivity");
        return Robolectric.buildActivity(PostComicDiscussActivity.class, intent).setup().get();
    }

    @Test
    public void aCommentIsWrittenSentAndReadBackOnTheBooksCommentPage() throws Exception {
        PostComicDiscussActivity activity = open();
        ((EditText) activity.findViewById(R.id.topic_content_et)).setText(COMMENT);
        ((RatingBar) activity.findViewById(R.id.ratingbar)).setRating(4);
        // The comment is sent with a four-star rating.
        activity.findViewById(R.id.btnRight_tv).performClick();
        assertTrue(activity.isFinishing());

        Intent send = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DownloadService.class, send).create().startCommand(0, 1);
        // Sending runs in the background, so the test polls until a post for book 101 is stored.
        assertTrue(waitFor(() -> Data.get().find("posts", "bookid", "101") != null));
        // the screen marks the book as the comment's topic (#book#) and spaces the text after it
        assertTrue(Data.text(Data.get().find("posts", "bookid", "101"), "content").replace(" ", "").endsWith(COMMENT));
        // Four stars are stored as a score of 8.0, twice the star count.
        assertEquals("8.0", Data.text(Data.get().find("posts", "bookid", "101"), "score"));

        Intent comments = new Intent(RuntimeEnvironment.getApplication(), BookCommentActivity.class)
                .putExtra("bigbookid", "101").putExtra("noHotComment", true);
        BookCommentActivity page = Robolectric.buildActivity(BookCommentActivity.class, comments).setup().get();
        // With noHotComment set, the comment pager is expected to open on page 1, not page 0.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
        // The page on screen is found by its user-visible hint; if several report visible, the
        // last one wins, and if none does, the next line throws a NullPointerException.
        Fragment shown = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                shown = fragment;
            }
        }
        // The visible page must be the one created with newType set, the newest-comments list.
        assertTrue(shown.getArguments().getBoolean("newType"));
        // That fragment's root view is the list itself, so its adapter holds the comment strings.
        final ListView newest = (ListView) shown.getView();
        assertTrue(waitFor(() -> newest.getAdapter().getCount() == 1));
        // Spaces are removed before comparing, because the stored and shown text carries the book
        // marker and spacing ahead of the comment.
        assertTrue(((String) newest.getAdapter().getItem(0)).replace(" ", "").endsWith(COMMENT));
    }

    @Test
    public void aTooShortCommentIsNotSent() {
        PostComicDiscussActivity activity = open();
        ((EditText) activity.findViewById(R.id.topic_content_et)).setText("好看");
        ((RatingBar) activity.findViewById(R.id.ratingbar)).setRating(4);
        activity.findViewById(R.id.btnRight_tv).performClick();
        // The short comment is refused: the screen stays open and no send service is started.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
