/*
 * Tests GameDetailsActivity, reached from the game centre or opened directly by openGame with
 * appId and apkUrl extras. In the download path, the first click on download_stop_bt starts a task
 * in the DownloadManager obtained from DownloadGameService. A second click, once the apk exists,
 * starts an install VIEW intent whose content URI reads back the same bytes. Other tests cover a
 * comment list coming to rest with no network, a failed task whose file is gone restarting,
 * swiping the picture pager, and an empty picture list. The apk files are deleted before and after
 * a test so that an existing file never stands in for a download.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.CommentDetailActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.GameCenterActivity;
import com.android.comicsisland.activity.GameDetailsActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.service.DownloadGameService;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.Data;

/** A game's details from the game centre: its description, then downloading its apk and offering to install it. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest extends CoreServerTest {

    @Test
    public void detailsShowTheGameAndTheDownloadSavesTheApkToInstall() throws Exception {
        // The apk is deleted first so that the content checked later can only come from this
        // test's download.
        File apk = new File("/sdcard/manhuadao/gamecenter/702.apk");
        apk.delete();
        GameCenterActivity games = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        final ListView list = (ListView) ((FrameLayout) games.findViewById(R.id.gamecenter_content)).getChildAt(0);
        // The list is the first child of the content frame and fills asynchronously; position 1 is
        // game 702.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(games).getNextStartedActivity();

        // The intent the game centre started is passed in unchanged, so the details see exactly
        // the extras the list supplied.
        ActivityController<GameDetailsActivity> controller = Robolectric.buildActivity(GameDetailsActivity.class, opened).setup();
        GameDetailsActivity details = controller.get();
        final TextView brief = (TextView) details.findViewById(R.id.briefup);
        // The description arrives from a request after setup, so the test waits for it.
        assertTrue(waitFor(() -> "把相同的猫咪连成一线消除的三消小游戏。".equals(brief.getText().toString())));
        assertEquals("猫咪消除", ((TextView) details.findViewById(R.id.game_title_tv)).getText().toString());
        // Before any download, the progress label shows the package size.
        assertEquals("8.1M", ((TextView) details.findViewById(R.id.download_progress_tv)).getText().toString());

        // The first click starts the download; the task is then looked up by the game id "702".
        details.findViewById(R.id.download_stop_bt).performClick();
        final GameCenterListBean task = DownloadGameService.getDownloadManager(details.getApplicationContext()).findTask("702");
        // Waits on both the task reaching SUCCESS and the progress bar being hidden, so the screen
        // has also reacted to the finished download.
        assertTrue(waitFor(() -> task.getState() == HttpHandler.State.SUCCESS
                && details.findViewById(R.id.download_pb).getVisibility() == View.GONE));
        assertEquals("placeholder game apk\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // the game folder is on external storage, as /sdcard is on a device
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // Now that the file exists, the same button is expected to install instead of downloading
        // again.
        details.findViewById(R.id.download_stop_bt).performClick();
        Intent install = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package-archive MIME type with ACTION_VIEW is the standard Android request to
        // install an apk.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // A content URI needs FLAG_GRANT_READ_URI_PERMISSION so that the installer can read a file
        // it does not own.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI through the app's own resolver proves it resolves to the downloaded
        // file's bytes.
        try (InputStream in = details.getContentResolver().openInputStream(install.getData())) {
            assertEquals("placeholder game apk\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The activity is destroyed before the file is removed.
        controller.destroy();
        apk.delete();
    }

    @Test
    public void aCommentOpenedWithoutANetworkStaysOpenWhenItsListComesToRest() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to anything that asks the
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("communityid", "5").putExtra("id", "701");
        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class, open).setup().get();
        ListView replies = (ListView) comment.findViewById(R.id.listView);

        // Fires the list's IDLE scroll callback directly, the state a list reaches when scrolling
        // stops. The activity is expected to remain open even though it is offline.
        shadowOf(replies).getOnScrollListener().onScrollStateChanged(replies, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(comment.isFinishing());
    }

    @Test
    public void aFailedDownloadWhoseFileIsGoneStartsAfreshOnTheNextClick() throws Exception {
        File apk = new File("/sdcard/manhuadao/gamecenter/701.apk");
        apk.delete();
        DownloadManager manager = DownloadGameService.getDownloadManager(RuntimeEnvironment.getApplication());
        // The task's URL is under /gone/, which the test expects to fail. The file path is the
        // deleted apk, so the failed task leaves no file behind.
        final GameCenterListBean failed = manager.createTask("701", "http://game.example/gone/701.apk", "星海跑酷",
                "com.example.starrun", null, apk.getPath(), true, false, null);
        // The failure must be recorded before the details screen opens, so the click meets an
        // existing failed task.
        assertTrue(waitFor(() -> failed.getState() == HttpHandler.State.FAILURE));

        // The details carry a working URL. The click must give the id a task that reaches SUCCESS
        // and writes the file, not just keep the failed one.
        ActivityController<GameDetailsActivity> controller = openGame("701", "http://game.example/apk/701.apk");
        controller.get().findViewById(R.id.download_stop_bt).performClick();
        final GameCenterListBean task = manager.findTask("701");
        assertNotNull(task);
        assertTrue(waitFor(() -> task.getState() == HttpHandler.State.SUCCESS));
        assertTrue(apk.exists());
        controller.destroy();
        apk.delete();
    }

    @Test
    public void eachPageOfAGameWithTwoPicturesHasAPictureWhenSwipedTo() throws Exception {
        ActivityController<GameDetailsActivity> controller = openGame("701", "http://game.example/apk/701.apk");
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
        // Pages cannot be measured until the pager has both an adapter and a non-zero width.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getWidth() > 0));

        // Jumps to page 1 without smooth scrolling, so no animation has to run before layout.
        pager.setCurrentItem(1, false);
        // Waits until no layout is pending, so the pages around the new position have been
        // created.
        assertTrue(waitFor(() -> !pager.isLayoutRequested()));
        assertTrue(hasPageAt(pager, 2));
        controller.destroy();
    }

    @Test
    public void aGameWithoutPicturesOpensWithAnEmptyBanner() throws Exception {
        // Sets game 702's promotionimage to an empty string in the served data before opening it,
        // so its details carry no pictures.
        Data.get().find("extras_games", "id", "702").addProperty("promotionimage", "");
        ActivityController<GameDetailsActivity> controller = openGame("702", "http://game.example/apk/702.apk");
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && !pager.isLayoutRequested()));
        // With no pictures, the pager is expected to lay out without any page views.
        assertEquals(0, pager.getChildCount());
        controller.destroy();
    }

    private ActivityController<GameDetailsActivity> openGame(String id, String apkUrl) throws Exception {
        // The appId and apkUrl extras mirror what the game centre puts on the intent it starts.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class)
                .putExtra("appId", id).putExtra("apkUrl", apkUrl);
        ActivityController<GameDetailsActivity> controller = Robolectric.buildActivity(GameDetailsActivity.class, open).setup();
        final TextView title = (TextView) controller.get().findViewById(R.id.game_title_tv);
        // A non-empty title shows the details request has been applied; callers rely on this
        // before clicking or reading the screen.
        assertTrue(waitFor(() -> title.getText().length() > 0));
        return controller;
    }
}
