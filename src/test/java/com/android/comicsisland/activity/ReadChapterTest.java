/*
 * Covers reading a comic across its screens. The part list saves history and starts
 * ComicViewActivity, and the portrait reader loads and turns pages. ComicViewActivity is tested
 * offline and with a part list from another book. The scrolling reader is built from a saved book
 * detail. The newer ComicPicReadActivity is tested with its progress label, next-part button and
 * part seek bar, and with the route through the chapter list to a paid part. openNewerReader
 * resets the shared reader managers and the launch guard, then launches through a plain host
 * activity. Each test starts on a reset database, but AppState lists and sign-in state are statics
 * that persist between tests.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.adapter.PartListAdapter;
import com.android.comicsisland.adapter.PartListAdapter3;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.reader.data.ReaderDataFactory;
import com.android.comicsisland.utils.AppConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.zenririo.comicsreader.config.app.ComicsReaderConfig;
import com.zenririo.comicsreader.manager.ComicsReaderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReadChapterTest extends CoreServerTest {

    @Before
    public void freshDatabase() {
        // Resets the reader database so that the MY_HISTORY check sees only this test's write.
        BookDetailActivityTest.ReaderTestDb.reset();
    }

    @Test
    public void partsLoadAndOpeningOneSavesTheReadingHistory() throws Exception {
        // The book info bundle that SourcePartActivity reads from the bookinfo extra.
        Bundle book = new Bundle();
        book.putString("bigbook_id", "101");
        book.putString("bigbook_name", "海岛冒险");
        book.putString("book_id", "5101");
        book.putString("totalpart", "3");
        book.putString("bigbook_author", "林青");
        book.putString("gradescore", "9.5");
        book.putString("coverurl", "http://img.example/img/cover1.png");
        book.putString("progresstype", "1");
        book.putString("updatemessage", "第3话");
        book.putString("updatedate", "2026-12-01 10:00:00");
        book.putString("source_name", "海岛冒险");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SourcePartActivity.class).putExtra("bookinfo", book);
        SourcePartActivity parts = Robolectric.buildActivity(SourcePartActivity.class, intent).setup().get();
        final GridView grid = (GridView) parts.findViewById(R.id.girdView);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));

        // Position 2 is the oldest of the three parts, 10101.
        grid.performItemClick(null, 2, 2);
        // The mobile-data confirmation may show depending on the network type; confirming it and
        // idling the looper lets the click go through.
        AlertDialog mobileDataWarning = ShadowAlertDialog.getLatestAlertDialog();
        if (mobileDataWarning != null && mobileDataWarning.isShowing()) {
            mobileDataWarning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The history row is written when the part is chosen, before any reader screen is created.
        assertEquals("10101", BookDetailActivityTest.ReaderTestDb.single("select CID from MY_HISTORY where MID = ?", "5101"));
        Intent read = shadowOf(parts).getNextStartedActivity();
        assertNotNull(read);
        assertEquals(ComicViewActivity.class.getName(), read.getComponent().getClassName());
        // The started intent carries the chosen part in its readinfo bundle.
        assertEquals("10101", read.getBundleExtra("readinfo").getString("partid"));
    }

    @Test
    public void pagesLoadFromTheServerAndPageForward() throws Exception {
        // readinfo as the portrait reader takes it; pagerPosition 0 starts on the first page.
        Bundle info = new Bundle();
        info.putString("bigbookid", "101");
        info.putString("bookid", "5101");
        info.putString("partid", "10101");
        info.putString("partnumber", "1");
        info.putString("partnum", "第1话");
        info.putString("bookname", "海岛冒险");
        info.putString("partversion", "1");
        info.putInt("pagerPosition", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicPortraitViewActivity.class).putExtra("readinfo", info);
        final ComicPortraitViewActivity reader = Robolectric.buildActivity(ComicPortraitViewActivity.class, intent).setup().get();
        // Pages come from the server in the background, so the pager is checked only after all
        // three are in.
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        assertEquals(3, reader.viewPager.getAdapter().getCount());
        // The progress label counts from 1: pager item 0 of 3 reads 1/3.
        assertEquals("1/3", ((TextView) reader.findViewById(R.id.textprogress)).getText().toString());

        reader.viewPager.setCurrentItem(1);
        // The reader's pagePosition follows the pager's current item.
        assertEquals(1, reader.pagePosition);
    }

    @Test
    public void draggingThePageSeekBarShowsThePageItHolds() throws Exception {
        final ComicPortraitViewActivity reader = Robolectric.buildActivity(ComicPortraitViewActivity.class,
                ReadingSettingsTest.readerIntent(ComicPortraitViewActivity.class)).setup().get();
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        // a first read opens the menu before the pages come: it is closed and opened again on them
        reader.changPopState(null);
        // This second toggle reopens the menu once the pages are in place.
        reader.changPopState(null);
        reader.viewPager.setCurrentItem(1);
        reader.viewPager.setCurrentItem(2); // page turns close the menu
        // Reopens the menu after the page turns closed it, so the seek bar can be used.
        reader.changPopState(null);
        SeekBar seekBar = (SeekBar) reader.findViewById(R.id.seekBar);

        // The seek bar counts from 1: progress 1 selects item 0, and progress 3 selects item 2,
        // which the label shows as 3/3.
        seekBar.setProgress(1);
        assertEquals(0, reader.viewPager.getCurrentItem());
        seekBar.setProgress(3);
        assertEquals(2, reader.viewPager.getCurrentItem());
        assertEquals("3/3", ((TextView) reader.findViewById(R.id.textprogress)).getText().toString());
    }

    @Test
    public void offlineAPartNotDownloadedOpensNoReader() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Bundle info = new Bundle();
        info.putString("bookid", "5101");
        info.putString("partid", "10101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicViewActivity.class).putExtra("readinfo", info);
        ComicViewActivity view = Robolectric.buildActivity(ComicViewActivity.class, intent).setup().get();
        // Offline, with the part not downloaded, the screen shows the network-error toast,
        // finishes and starts no reader.
        assertEquals(view.getString(R.string.detail_net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void aPartOpenedWithoutItsPartListStartsTheReaderOnItsBooksParts() throws Exception {
        // A part from another book, placed in every shared part list, so the screen must notice
        // that the lists lack the requested part and load this book's own.
        PartInfoBean otherBooksPart = new PartInfoBean();
        otherBooksPart.setPart_id("99901");
        // All four static lists are set to one and the same list object.
        AppState.bookParts = AppState.chapterList = AppState.partInfoList = AppState.partList
                = new ArrayList<PartInfoBean>(Collections.singletonList(otherBooksPart));
        Bundle info = new Bundle();
        info.putString("bookid", "5101");
        info.putString("partid", "10101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicViewActivity.class).putExtra("readinfo", info);
        // Only create() runs; no reader may start yet, because the book's own parts are still
        // being fetched.
        ComicViewActivity view = Robolectric.buildActivity(ComicViewActivity.class, intent).create().get();
        assertNull(shadowOf(view).peekNextStartedActivity());

        // Once the reader starts, the shared chapter list holds the book's three parts, newest
        // (10103) first.
        assertTrue(waitFor(() -> shadowOf(view).peekNextStartedActivity() != null));
        assertEquals(3, AppState.chapterList.size());
        assertEquals("10103", AppState.chapterList.get(0).getPart_id());
        Intent read = shadowOf(view).getNextStartedActivity();
        assertEquals(ComicPortraitViewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("10101", read.getBundleExtra("readinfo").getString("partid"));
        assertTrue(view.isFinishing());
    }

    @Test
    public void theScrollingReaderOpensOnKeptPartsWithoutAKeptBigBook() {
        // Saves a cached detail with one part for store book 5101, while no big-book detail is
        // kept; the reader must still build its list from these parts.
        BookDetailLoader.saveDetail(RuntimeEnvironment.getApplication(), "5101",
                "{\"code\":\"200\",\"info\":{\"bookPartList\":[{\"part_id\":\"10101\",\"partnumber\":\"1\",\"name\":\"第1话\"}]}}");
        Bundle info = new Bundle();
        info.putString("bigbookid", "101");
        info.putString("bookid", "5101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicNewPortraitViewActivity.class).putExtra("readinfo", info);
        ComicNewPortraitViewActivity reader = Robolectric.buildActivity(ComicNewPortraitViewActivity.class, intent).setup().get();
        RecyclerView pages = (RecyclerView) reader.findViewById(R.id.support_recyclerview);
        // The first entry of the reader's adapter is the saved part.
        assertEquals("第1话", ((PartListAdapter) pages.getAdapter()).getPart(0).getName());
    }

    @Test
    public void scrollingBackFromTheLastPartOfTheScrollingReaderKeepsItOpen() {
        // Two parts are saved, so index 1 is the last part.
        BookDetailLoader.saveDetail(RuntimeEnvironment.getApplication(), "5101", "{\"code\":\"200\",\"info\":{\"bookPartList\":["
                + "{\"part_id\":\"10101\",\"partnumber\":\"1\",\"name\":\"第1话\"},{\"part_id\":\"10102\",\"partnumber\":\"2\",\"name\":\"第2话\"}]}}");
        Bundle info = new Bundle();
        info.putString("bigbookid", "101");
        info.putString("bookid", "5101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicNewPortraitViewActivity.class).putExtra("readinfo", info);
        ComicNewPortraitViewActivity reader = Robolectric.buildActivity(ComicNewPortraitViewActivity.class, intent).setup().get();
        // the last part's pages, as the stand-in has no requestPartRead to send them
        reader.handlePartResponse("{\"code\":\"200\",\"info\":{\"pages\":[{\"imgurl\":\"http://img.example/1.jpg\"}]}}", 1);

        // Scrolling to the top while on the last part must leave the reader open.
        reader.scrollListener.onScrolledToTop();
        assertFalse(reader.isFinishing());
    }

    @Test
    public void theNewerReaderShowsThePartsPagesAndGoesOnToTheNextPart() throws Exception {
        // Opens part number 1 of book 5101 in the newer reader.
        ComicPicReadActivity reader = openNewerReader(book("101", "5101", "海岛冒险"), "1");
        assertEquals("1/3", textOf(reader, R.id.comicRead_bottomLay_progress));
        assertEquals("第1话", textOf(reader, R.id.comicRead_bottomLay_partName));

        // A tap on the centre shows the bottom bar holding the next-part button.
        reader.onCenterClick();
        reader.findViewById(R.id.comicRead_bottomNav_nextPart).performClick();
        // The next part loads in the background; once its name shows, progress is back at 1/3.
        assertTrue(waitFor(() -> "第2话".equals(textOf(reader, R.id.comicRead_bottomLay_partName))));
        assertEquals("1/3", textOf(reader, R.id.comicRead_bottomLay_progress));
    }

    @Test
    public void theSeekBarOpensThePageItShowsOfThePartBeingRead() throws Exception {
        // Opens part 2, so the pager list reaches six entries: three pages of part 1 ahead of the
        // three of part 2.
        ComicPicReadActivity reader = openNewerReader(book("101", "5101", "海岛冒险"), "2");
        // the part before is put ahead of the part's pages
        assertTrue(waitFor(() -> reader.readerManager.getComicsReaderView()
                .getPagerList(reader.readerManager.getSetting().getReaderMode()).size() == 6));
        reader.onCenterClick();
        SeekBar seekBar = (SeekBar) reader.findViewById(R.id.comicRead_bottomNav_seekBarPart);
        // Progress 2 lands on page index 1 of part 2, and progress 0 on index 0 of the same part,
        // not on the part before.
        seekBar.setProgress(2);
        // Setting the progress alone does not move the reader; the jump happens when tracking
        // stops, called here through the shadow's listener, and idling runs the work that stop
        // posts.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();

        assertEquals("第2话", reader.readerManager.getCurrentPagerBean().chapterName);
        assertEquals(1, reader.readerManager.getCurrentPagerBean().pagerIndex);

        seekBar.setProgress(0); // the bar's far left
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals("第2话", reader.readerManager.getCurrentPagerBean().chapterName);
        assertEquals(0, reader.readerManager.getCurrentPagerBean().pagerIndex);
    }

    @Test
    public void aPaidPartChosenFromTheChapterListShowsItsPriceAndStaysClosedUnpaid() throws Exception {
        // Signs out so the paid part first asks for a sign-in.
        AppConfig.userInfo.cleanUser();
        // Book 106 (store book 5106) is the book whose newest part is paid.
        ComicPicReadActivity reader = openNewerReader(book("106", "5106", "剑与花"), "1");
        reader.onCenterClick();
        reader.findViewById(R.id.comicRead_bottomNavTab_index).performClick();
        // The index tab starts the chapter list for a result, in the background.
        assertTrue(waitFor(() -> shadowOf(reader).peekNextStartedActivityForResult() != null));
        Intent chapterListIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        ComicChapterListActivity chapterList = Robolectric.buildActivity(ComicChapterListActivity.class, chapterListIntent)
                .setup().get();
        RecyclerView rows = (RecyclerView) chapterList.findViewById(R.id.comicChapters_List);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 3));
        // The chapter list is newest first, so row 0 is the third part.
        assertEquals("第3话", ((PartListAdapter3) rows.getAdapter()).items.get(0).name);

        // signed out, the paid part asks for a sign-in first
        tapRow(rows, 0);
        // Signed out, the tap shows the sign-in toast and starts LoginActivity for a result,
        // instead of returning the part.
        assertEquals(chapterList.getString(R.string.login_seeMoreComic), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(chapterList).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signs user 1001 in through the server, then hands the chapter list a successful login
        // result and waits until it has loaded the account.
        SignedInServerTest.signIn("13800000001", "secret1");
        assertTrue(waitFor(() -> "1001".equals(AppConfig.userInfo.uid)));
        shadowOf(chapterList).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> ReflectionHelpers.getField(chapterList, "userAccount") != null));
        // Signed in now, the tap returns the part, and the list's result intent is passed to the
        // reader as if the list had closed.
        tapRow(rows, 0);
        shadowOf(reader).receiveResult(chapterListIntent, Activity.RESULT_OK, shadowOf(chapterList).getResultIntent());

        // The chosen part is unpaid, so the reader starts the buy dialog instead of opening the
        // part.
        Intent buyIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(BuyPartDialogActivity.class.getName(), buyIntent.getComponent().getClassName());
        BuyPartDialogActivity buy = Robolectric.buildActivity(BuyPartDialogActivity.class, buyIntent).setup().get();
        // The price of 50 is filled in once loaded; the user lacks the coins, so the button reads
        // money_unenough, and tapping it starts RechargeActivity.
        assertTrue(waitFor(() -> buy.getString(R.string.part_price, "50").equals(textOf(buy, R.id.price))));
        assertEquals(buy.getString(R.string.money_unenough), textOf(buy, R.id.buy));
        buy.findViewById(R.id.buy).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(buy).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The reader stays on part 1, because the paid part was not bought.
        assertEquals("第1话", textOf(reader, R.id.comicRead_bottomLay_partName));
    }

    /**
     * A minimal book for launch; progresstype and chargetype are the same fixed values for every
     * test.
     */
    private static MhdBookBean book(String bigBookId, String storeBookId, String title) {
        MhdBookBean book = new MhdBookBean();
        book.bigbook_id = bigBookId;
        book.storeBookId = storeBookId;
        book.title = title;
        book.progresstype = "1";
        book.chargetype = "0";
        return book;
    }

    /**
     * Opens the newer reader on the part (by its number) as its launch does, and waits for the part's pages. The
     * reader shows pages through fresco, set up here as the host's part (its native loader off on this host).
     */
    private static ComicPicReadActivity openNewerReader(MhdBookBean book, String partNumber) throws Exception {
        // SoLoader is put in test mode before anything loads native code; Fresco can be set up
        // only once per process, hence the guard.
        SoLoader.setInTestMode();
        if (!Fresco.hasBeenInitialized()) {
            ComicsReaderConfig.initComicsReader(RuntimeEnvironment.getApplication());
        }
        // Releases reader managers left by an earlier test, so each launch starts from fresh
        // reader state.
        if (ComicsReaderManager.manager != null) {
            ComicsReaderManager.manager.release();
        }
        ReaderDataFactory.getManager(RuntimeEnvironment.getApplication()).release();
        // launch ignores a second call within half a second (a double tap), so an earlier test's launch is forgotten
        ReflectionHelpers.setStaticField(ComicPicReadActivity.class, "lastLaunchTime", 0L);
        // A plain host activity whose shadow records the startActivityForResult that launch makes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ComicPicReadActivity.launch(host, book, partNumber, 0, null);
        ComicPicReadActivity reader = Robolectric.buildActivity(ComicPicReadActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // Waits until the opened part's first page is shown as 1/3.
        assertTrue(waitFor(() -> "1/3".equals(textOf(reader, R.id.comicRead_bottomLay_progress))));
        return reader;
    }

    /**
     * Returns null for a missing view, so waits like "1/3".equals(textOf(...)) keep polling
     * instead of throwing.
     */
    private static String textOf(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Measures the list at exactly 480x2000 and lays it out, so that rows get view holders; for a
     * position that was not laid out, findViewHolderForAdapterPosition returns null and the click
     * throws.
     */
    private static void tapRow(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
