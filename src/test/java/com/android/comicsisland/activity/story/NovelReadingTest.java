/*
 * Tests the story reader and the screens around it against the stub server, with user 10001 logged
 * in around each test. openReader builds the reader's input the way the detail screen would,
 * fetching the book and its chapter list first, and controller reaches the page presenter through
 * the private reader view. The tests page through chapters, buy and store a chapter, reopen the
 * reader where it was left, and check how the reader behaves when the book or its chapter list
 * cannot be fetched. Network failures come from pointing the HTTP proxy port at port 1, then
 * restoring it in a finally block.
 */
package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;
import com.android.comicsisland.activity.ZhuiShuActivity;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.service.StoryApiServiceImpl;
import com.android.comicsisland.story.service.StoryApiServiceProxy;
import com.android.comicsisland.utils.AppConfig;
import com.peltario.txtreaderlib.util.ChapterPayChecker;
import com.peltario.txtreaderlib.viewer.ReaderController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class NovelReadingTest extends ShopServerTestBase {

    @Before
    public void logIn() {
        AppConfig.userInfo.uid = "10001";
    }

    @After
    public void logOut() {
        AppConfig.userInfo.uid = null;
    }

    /** Opens the reader at chapter oid of novel 201, as the detail screen's "start reading" does. */
    static KingReaderActivity openReader(int oid) {
        // 100 asks for far more chapters than novel 201 has, so the list is complete.
        return openReader(oid, 100);
    }

    /** Opens the reader at chapter oid of novel 201, given the list of its first count chapters. */
    static KingReaderActivity openReader(int oid, int count) {
        // One-element arrays let the anonymous callbacks write results that the enclosing method
        // reads afterwards.
        final StoryBean[] story = new StoryBean[1];
        final List[] parts = new List[1];
        StoryApiServiceImpl service = new StoryApiServiceImpl();
        service.asyncStoryInfo("201", new StoryRemoteCallBack() {
            public void onSuccess(Object result) {
                story[0] = (StoryBean) result;
            }

            public void onError(StoryRemoteResult.Error error) {
            }
        });
        // The chapter list is asked for from chapter 1, count entries long.
        service.getBookVolumes("201", 1, count, new StoryRemoteCallBack() {
            public void onSuccess(Object result) {
                parts[0] = (List) result;
            }

            public void onError(StoryRemoteResult.Error error) {
            }
        });
        StoryReadBean bean = new StoryReadBean();
        bean.bid = "201";
        // The results are read straight after the calls, so this relies on both callbacks having
        // run by now; an error leaves story[0] null and this line throws NullPointerException.
        bean.bn = story[0].bn;
        bean.oid = oid;
        bean.story = story[0];
        bean.partList = (List<StoryPartBean>) parts[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KingReaderActivity.class)
                .putExtra(KingReaderActivity.EXTRA_STORY_READ_BEAN, bean);
        return Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
    }

    static ReaderController controller(KingReaderActivity activity) throws Exception {
        Field field = KingReaderActivity.class.getDeclaredField("readerView");
        field.setAccessible(true);
        // The controller holds the presenter that the tests query for pages, chapters and read
        // positions.
        return ((com.peltario.txtreaderlib.viewer.ReaderView) field.get(activity)).controller;
    }

    @Test
    public void theFirstChapterIsShownAndTurningOnOpensTheSecond() throws Exception {
        final ReaderController controller = controller(openReader(1));
        waitUntil(() -> controller.presenter.getCurrentPage() != null);

        assertTrue(controller.presenter.getCurrentPage().getLines().contains("长夜书 第1章。"));

        // One page turn from chapter 1 moves to chapter index 1, the second chapter, so the first
        // chapter is expected to fill a single page.
        controller.nextPage();
        waitUntil(() -> controller.presenter.getChapterIndex() == 1);
        assertEquals("长夜书 第2章。", controller.presenter.getCurrentPage().getLines().get(0));
    }

    @Test
    public void theDownloadMenuOnAFreeChapterStoresItsFile() throws Exception {
        // This test uses user id 1001, and the stored file path and the read-back check below are
        // keyed on the same id.
        AppConfig.userInfo.uid = "1001";
        // Storing the chapter file needs write access to external storage, which is granted up
        // front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KingReaderActivity reader = openReader(1);
        final ReaderController controller = controller(reader);
        waitUntil(() -> controller.presenter.getCurrentPage() != null);
        reader.findViewById(R.id.reader_menu_download).performClick();
        Intent pay = shadowOf(reader).getNextStartedActivityForResult().intent;
        final StoryPartPayActivity sheet = Robolectric.buildActivity(StoryPartPayActivity.class, pay).setup().get();
        final TextView price = (TextView) sheet.findViewById(R.id.storyPay_price);
        // The price fills in only after the sheet's request returns, and buying before then would
        // act on an empty sheet.
        waitUntil(() -> price.length() > 0);
        sheet.findViewById(R.id.storyPay_buy).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());

        // The sheet's result is handed back to the reader by hand, since Robolectric does not
        // return results between activities it builds.
        shadowOf(reader).receiveResult(pay, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
        final File file = new File(StorageServiceImpl.getSingleChapterKocFilePath("1001", "长夜书", 1));
        // The file is written after the result arrives, so the test waits until a chapter can be
        // read from it for user 1001.
        waitUntil(() -> ChapterPayChecker.readChapter(file, "1001", 0) != null);
        assertTrue(new String(ChapterPayChecker.readChapter(file, "1001", 0).content, "UTF-8").contains("长夜书 第1章。"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void continueReadingReopensThePageLeftInTheSecondChapter() throws Exception {
        // Removing any earlier collection of 201 ensures the reading position comes from this run.
        GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getLocalService().deleteCollectStory("201");
        KingReaderActivity reader = openReader(1);
        final ReaderController controller = controller(reader);
        waitUntil(() -> controller.presenter.getCurrentPage() != null);
        controller.nextPage();
        waitUntil(() -> controller.presenter.getChapterIndex() == 1);
        // The second turn moves into the second chapter's later pages, so its read position is
        // above 0.
        controller.nextPage();
        long position = controller.presenter.getReadPosition();
        assertTrue(position > 0);
        reader.findViewById(R.id.reader_menu_exit).performClick();
        // Confirming the exit dialog saves the current chapter and position.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                .putExtra(StoryDetailActivity.STORY_ID_EXTRA, "201");
        final StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        // partList is filled once the chapter list arrives; clicking start reading earlier would
        // find no chapters.
        waitUntil(() -> detail.partList != null);
        detail.findViewById(R.id.stroyDetail_startRead).performClick();
        Intent again = shadowOf(detail).getNextStartedActivityForResult().intent;
        final ReaderController reopened = controller(Robolectric.buildActivity(KingReaderActivity.class, again).setup().get());
        waitUntil(() -> reopened.presenter.getCurrentPage() != null);
        assertEquals(1, reopened.presenter.getChapterIndex());
        // The reader must come back in chapter index 1 at the saved position.
        assertEquals(position, reopened.presenter.getReadPosition());
    }

    @Test
    public void leavingTheReaderOpenedFromTheDetailCollectsTheNovelWithItsPayModel() throws Exception {
        // Deleting first means the collection checked at the end can come only from this exit.
        GlobalStoryApi.instance().init(RuntimeEnvironment.getApplication()).getLocalService().deleteCollectStory("201");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                .putExtra(StoryDetailActivity.STORY_ID_EXTRA, "201");
        final StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        waitUntil(() -> detail.partList != null);
        detail.findViewById(R.id.stroyDetail_startRead).performClick();
        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        final ReaderController controller = controller(reader);
        waitUntil(() -> controller.presenter.getCurrentPage() != null);

        reader.findViewById(R.id.reader_menu_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();

        // The stored entry for user 10001 must carry the book's pay model, which is charge per
        // chapter.
        assertEquals(StoryBean.CHARGE_CHAPTER,
                GlobalStoryApi.instance().getLocalService().queryCollectStroy("10001", "201").uat);
    }

    @Test
    public void aChapterListThatCannotBeHadIsToldAndTheReaderCloses() throws Exception {
        final String port = System.getProperty("http.proxyPort");
        // the book's info comes, then the server is gone when its chapter list is asked for
        GlobalStoryApi.instance().setService(new StoryApiServiceProxy(new StoryApiServiceImpl() {
            @Override
            public void getBookVolumes(String bookId, int startOid, int count, StoryRemoteCallBack callBack) {
                System.setProperty("http.proxyPort", "1");
                super.getBookVolumes(bookId, startOid, count, callBack);
            }
        }));
        try {
            openedWithoutItsBookIsToldAndCloses();
        } finally {
            System.setProperty("http.proxyPort", port);
            // Setting the service back to null undoes the override for later tests.
            GlobalStoryApi.instance().setService(null);
        }
    }

    @Test
    public void aNextChapterListThatCannotBeHadIsTold() throws Exception {
        // With a list of only chapter 1, turning past it makes the reader ask for the next chapter
        // list.
        final ReaderController controller = controller(openReader(1, 1)); // only chapter 1 is listed
        waitUntil(() -> controller.presenter.getCurrentPage() != null);
        final String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the server is gone when chapter 2's list is asked for
        try {
            controller.nextPage();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.detail_net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookThatCannotBeHadIsToldAndTheReaderCloses() throws Exception {
        final String port = System.getProperty("http.proxyPort");
        // Here the very first request, the book's info, fails.
        System.setProperty("http.proxyPort", "1"); // the server is gone when the reader asks for the book's info
        try {
            openedWithoutItsBookIsToldAndCloses();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Opens the reader on chapter 1 of book 201 without the book, and sees the network error told and the reader close. */
    private static void openedWithoutItsBookIsToldAndCloses() throws Exception {
        // The bean carries only the book id and chapter, so the reader has to fetch the book
        // itself.
        StoryReadBean bean = new StoryReadBean();
        bean.bid = "201";
        bean.oid = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KingReaderActivity.class)
                .putExtra(KingReaderActivity.EXTRA_STORY_READ_BEAN, bean);
        KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(reader.getString(R.string.detail_net_error), ShadowToast.getTextOfLatestToast());
        // After telling the error, the reader finishes.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aNovelGivenWithoutItsChapterListFetchesItAndReopensTheReaderAtItsChapter() throws Exception {
        final StoryReadBean bean = new StoryReadBean();
        bean.bid = "201";
        bean.oid = 2;
        // With the book given but no chapters, the reader fetches the list and starts itself
        // again.
        bean.partList = null; // the book is given, its chapters are not
        new StoryApiServiceImpl().asyncStoryInfo("201", new StoryRemoteCallBack() {
            public void onSuccess(Object result) {
                bean.story = (StoryBean) result;
            }

            public void onError(StoryRemoteResult.Error error) {
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KingReaderActivity.class)
                .putExtra(KingReaderActivity.EXTRA_STORY_READ_BEAN, bean);
        final KingReaderActivity reader = Robolectric.buildActivity(KingReaderActivity.class, intent).setup().get();
        waitUntil(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        // The new reader keeps chapter 2, and its fetched list begins at chapter 2.
        StoryReadBean again = shadowOf(reader).getNextStartedActivityForResult().intent.getParcelableExtra(KingReaderActivity.EXTRA_STORY_READ_BEAN);
        assertEquals(2, again.oid);
        assertEquals(2, again.partList.get(0).getOid());
        // The first reader finishes once it has started the new one.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theDetailShowsTheNovelAndStartReadingOpensItsFirstChapter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class)
                .putExtra(StoryDetailActivity.STORY_ID_EXTRA, "201");
        final StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.storyDetail_smailHeadViewBookName);
        // Both the name and the chapter list must be loaded before start reading is clicked.
        waitUntil(() -> "长夜书".contentEquals(name.getText()) && activity.partList != null);

        activity.findViewById(R.id.stroyDetail_startRead).performClick();

        Intent reader = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(KingReaderActivity.class.getName(), reader.getComponent().getClassName());
        // With nothing read yet, reading starts at chapter 1.
        assertEquals(1, ((StoryReadBean) reader.getParcelableExtra(KingReaderActivity.EXTRA_STORY_READ_BEAN)).oid);
    }

    @Test
    public void thePartnerBookListListsItsBooksAndATapOpensTheBookInThePartnerApp() throws Exception {
        ZhuiShuActivity activity = Robolectric.buildActivity(ZhuiShuActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The stub data gives this list three books.
        waitUntil(() -> list.getAdapter().getCount() == 3);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("长夜书", ((TextView) row.findViewById(R.id.bookName)).getText().toString());
        // A tap on row 0 starts an activity with that book's id as "book_id".
        list.performItemClick(row, 0, 0);
        assertEquals("201", shadowOf(activity).getNextStartedActivity().getStringExtra("book_id"));
    }
}
