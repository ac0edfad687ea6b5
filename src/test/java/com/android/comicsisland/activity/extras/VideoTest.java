/*
 * Tests animation and video screens. openDetail builds AnimeDetailActivity from a videoid extra
 * without waiting, so each caller waits for the name or episode grid it needs. Collecting on the
 * detail screen and watching an episode are both expected to show up later in a fresh
 * MineVideosActivity, so that state outlives the detail activity within a test. Tapping an episode
 * off Wi-Fi asks first, then opens AnimeViewActivity with the episode's playUrl. The partner video
 * list passes a tvId to VideoViewActivity, whose web view loads that video's URL.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimationActivity;
import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.AnimeViewActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.MineVideosActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.VideoListActivity;
import com.android.comicsisland.activity.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Animations and videos: the list, an animation's detail, collecting and playing it; the partner's video list. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends CoreServerTest {

    private static AnimeDetailActivity openDetail(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeDetailActivity.class).putExtra("videoid", videoId);
        // setup() runs create, start and resume; the detail data is still loading when this
        // returns.
        return Robolectric.buildActivity(AnimeDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theAnimationListOpensAnAnimationsDetail() throws Exception {
        AnimationActivity animations = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        // The list is the first child of the animation_view frame and fills asynchronously.
        final ListView list = (ListView) ((FrameLayout) animations.findViewById(R.id.animation_view)).getChildAt(0);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("星海冒险", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(animations).getNextStartedActivity();
        assertEquals(AnimeDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The list hands the animation's id to the detail as the "videoid" string extra.
        assertEquals("901", opened.getStringExtra("videoid"));
    }

    @Test
    public void collectingAnAnimationPutsItInMyVideos() throws Exception {
        final AnimeDetailActivity detail = openDetail("901");
        final TextView name = (TextView) detail.findViewById(R.id.name);
        // Waits for the name and then for all three episodes, since the detail loads after setup.
        assertTrue(waitFor(() -> "星海冒险".equals(name.getText().toString())));
        final GridView episodes = (GridView) detail.findViewById(R.id.mGridView);
        assertTrue(waitFor(() -> episodes.getAdapter().getCount() == 3));

        detail.findViewById(R.id.collet_btn).performClick();
        // Collecting confirms with a toast whose text is the anime_add_collect string.
        assertEquals(detail.getString(R.string.anime_add_collect), ShadowToast.getTextOfLatestToast());

        MineVideosActivity mine = Robolectric.buildActivity(MineVideosActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) mine.findViewById(R.id.viewPager);
        // The collection screen is expected to open on page 1.
        assertEquals(1, pager.getCurrentItem());
        ListView shown = null;
        // Scans every page view rather than assuming a child index equals a page position. The
        // last page whose list has entries is taken as the collection.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView page = (ListView) pager.getChildAt(i);
            if (page.getAdapter().getCount() > 0) {
                shown = page;
            }
        }
        assertEquals("星海冒险", shown.getAdapter().getItem(0));
    }

    @Test
    public void aWatchedAnimationStaysInTheHistoryWhenItsCollectionIsUndone() throws Exception {
        final AnimeDetailActivity detail = openDetail("902");
        final TextView name = (TextView) detail.findViewById(R.id.name);
        assertTrue(waitFor(() -> "猫咪日常".equals(name.getText().toString())));
        final GridView episodes = (GridView) detail.findViewById(R.id.mGridView);
        assertTrue(waitFor(() -> episodes.getAdapter().getCount() == 1));
        // Tapping the only episode shows a dialog that must be confirmed before it counts as
        // watched.
        episodes.performItemClick(null, 0, 0);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the confirmation before the collect
        // button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Two clicks toggle: the first adds, shown by the add toast, and the second removes, shown
        // by the remove toast.
        detail.findViewById(R.id.collet_btn).performClick();
        assertEquals(detail.getString(R.string.anime_add_collect), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.collet_btn).performClick();
        assertEquals(detail.getString(R.string.anime_remove_collect), ShadowToast.getTextOfLatestToast());

        MineVideosActivity mine = Robolectric.buildActivity(MineVideosActivity.class).setup().get();
        // Fragment 0 is read as the history page, directly from the activity's fragments list.
        ListView history = (ListView) mine.fragments.get(0).getView();
        java.util.List<Object> watched = new java.util.ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            watched.add(history.getAdapter().getItem(i));
        }
        // The watch record must survive un-collecting; only the collection entry is removed.
        assertTrue(watched.contains("猫咪日常"));
    }

    @Test
    public void anEpisodeOfALowLevelAnimationPlaysInTheAppsPlayerAfterTheMobileDataQuestion() throws Exception {
        final AnimeDetailActivity detail = openDetail("901");
        final GridView episodes = (GridView) detail.findViewById(R.id.mGridView);
        assertTrue(waitFor(() -> episodes.getAdapter().getCount() == 3));
        // Position 1 is the second episode, so the expected playUrl ends in /2.html.
        episodes.performItemClick(null, 1, 1);
        // not on Wi-Fi: the app asks before using mobile data
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's message must be the videonet string.
        assertEquals(detail.getString(R.string.videonet), shadowOf(ask).getMessage().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is started from work posted after the confirmation, so the looper is idled
        // before reading the started intent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnimeViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://video.example/901/2.html", opened.getStringExtra("playUrl"));
    }

    @Test
    public void thePartnersVideoListPlaysTheLastVideoOfAnAlbum() throws Exception {
        // "album" as the targetargument selects the album listing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("targetargument", "album");
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        final ListView list = (ListView) videos.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // Clicking the first entry is expected to pass tvId "9012", the last video of that album.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(videos).getNextStartedActivity();
        assertEquals("9012", opened.getStringExtra("tvId"));

        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, opened).setup().get();
        final WebView web = (WebView) player.findViewById(R.id.webview);
        // The page loads asynchronously, so the test waits on the web view's last loaded URL.
        assertTrue(waitFor(() -> "http://video.example/swf/9012".equals(shadowOf(web).getLastLoadedUrl())));
    }
}
