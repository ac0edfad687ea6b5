/*
 * Sets a user id on the static AppConfig.userInfo before each test and clears it after, because
 * that state outlives a single test. The test then opens the reader with
 * NovelReadingTest.openReader(2), waits for the controller to open, and reads the title of a newly
 * built surface view.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;

import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.utils.AppConfig;
import com.peltario.txtreaderlib.viewer.AndroidKJFileView;
import com.peltario.txtreaderlib.viewer.ReaderController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The reader's surface view (nothing in the app opens it) attached to the reader's controller.
 */
public class NovelSurfaceViewTitleTest extends ShopServerTestBase {

    @Before
    public void logIn() {
        AppConfig.userInfo.uid = "10001";
    }

    @After
    public void logOut() {
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void aBookStoreChapterIsTitledWithTheBookAndItsPlaceInIt() throws Exception {
        KingReaderActivity activity = NovelReadingTest.openReader(2);
        final ReaderController controller = NovelReadingTest.controller(activity);
        waitUntil(() -> controller.isOpened());

        AndroidKJFileView view = new AndroidKJFileView(activity);
        // Attaching after the controller has opened lets the view's title carry the book name and
        // the position 2 of 3.
        view.attachController(controller, true);

        assertEquals("长夜书 (2/3)", view.getTitle());
    }
}
