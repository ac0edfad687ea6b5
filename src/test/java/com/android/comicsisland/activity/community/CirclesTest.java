/*
 * Tests the circle list and a circle's own screen against the stub data. CircleAllActivity lists
 * two circles; collecting the first is recorded for a signed-in uid, or refused with a sign-in
 * toast when signed out. The second circle opens CommunityComicActivity, which shows three rows
 * and takes a new photo post at the top. The @Before fakes the running task list, and the @After
 * clears the static uid that two tests set.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import com.android.comicsisland.activity.CircleAllActivity;
import com.android.comicsisland.activity.CommunityComicActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.PhotoUploader;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CommunitySectionBean;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import stubserver.Data;

/** The circles: a community's circles are listed, a circle is collected, and a circle opens with its posts. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest extends CoreServerTest {

    /** The screen on top, as the activity manager tells it (the screen asks before it collects). */
    @Before
    public void circlesOnTop() {
        // A one-task list whose top activity is CircleAllActivity is installed in the shadow
        // ActivityManager for every test here.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), CircleAllActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @After
    public void signOut() {
        // AppConfig.userInfo is static, so a uid left set would make
        // signedOutCollectingAsksToSignIn run signed in.
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void theCirclesAreListedAndOneIsCollected() throws Exception {
        AppConfig.userInfo.uid = "1001";
        final CircleAllActivity page = Robolectric.buildActivity(CircleAllActivity.class).setup().get();
        final ListView circles = (ListView) page.findViewById(R.id.listview2);
        assertTrue(waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 2));
        CommunitySectionBean first = (CommunitySectionBean) circles.getAdapter().getItem(0);
        assertEquals("海岛冒险圈", first.sectiontitle);
        assertEquals("0", first.iscollected);

        // A ListView creates no row views until it is measured and laid out, so without these two
        // calls getChildAt(0) below would be null.
        circles.measure(0, 0);
        circles.layout(0, 0, 1000, 1000);
        circles.getChildAt(0).findViewById(R.id.collect).performClick();
        // The mark key is uid:circle id, here user 1001 and 301, the first circle's id in the stub
        // data.
        assertTrue(waitFor(() -> Data.get().marked("circle_collect", "1001:301")));
        assertTrue(waitFor(() -> page.getString(R.string.community_add_collect).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aCircleOpensWithItsOwnPosts() throws Exception {
        CommunityComicActivity circle = secondCircleOpened();
        ListView posts = (ListView) circle.findViewById(R.id.listview);
        // Index 1 holds the circle's newest post, 新画的封面. The photo test below expects its new post
        // at the same index.
        assertEquals("新画的封面", ((DiscussBookListBean) posts.getAdapter().getItem(1)).title);
        // The title button carries the second circle's name, showing the intent opened that
        // circle.
        assertEquals("画画交流", ((Button) circle.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPhotoPostedFromAnOpenCircleShowsAtTheTopOfItsPosts() throws Exception {
        CommunityComicActivity circle = secondCircleOpened();
        // The uid is set only after the circle is open: the circle loads signed out, and the photo
        // post then goes out as user 1001.
        AppConfig.userInfo.uid = "1001";
        File file = new File(circle.getCacheDir(), "photo.jpg");
        // The test does not create the file; only its URI is passed, and its path is expected back
        // on the new post. "from" camera and communityid 2 name the source and the circle.
        Intent photo = new Intent(circle, PhotoUploader.class).setData(Uri.fromFile(file))
                .putExtra("from", "camera").putExtra("communityid", "2");
        // Pressing btnRight posts the photo. No wait follows, so the open circle must place the
        // post at once.
        Robolectric.buildActivity(PhotoUploader.class, photo).setup().get().findViewById(R.id.btnRight).performClick();
        ListView posts = (ListView) circle.findViewById(R.id.listview);
        posts.measure(0, 0);
        posts.layout(0, 0, 1000, 2000);
        DiscussBookListBean first = (DiscussBookListBean) posts.getAdapter().getItem(1);
        // id "-1" with the local path as its big picture shows this row is the post just made, not
        // one loaded from the server.
        assertEquals("-1", first.id);
        assertEquals(file.getPath(), first.picurls.get(0).bigpicture);
    }

    /** The circle list's second circle, opened as a tap opens it, once its posts have come. */
    private static CommunityComicActivity secondCircleOpened() throws Exception {
        CircleAllActivity page = Robolectric.buildActivity(CircleAllActivity.class).setup().get();
        final ListView circles = (ListView) page.findViewById(R.id.listview2);
        assertTrue(waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 2));
        // performItemClick with a null view at position 1 runs the list's item click listener for
        // the second circle, as a tap does.
        circles.performItemClick(null, 1, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(CommunityComicActivity.class.getName(), open.getComponent().getClassName());
        CommunityComicActivity circle = Robolectric.buildActivity(CommunityComicActivity.class, open).setup().get();
        final ListView posts = (ListView) circle.findViewById(R.id.listview);
        // Three rows mark the circle's posts as loaded before the screen is returned.
        assertTrue(waitFor(() -> posts.getAdapter().getCount() == 3));
        return circle;
    }

    @Test
    public void signedOutCollectingAsksToSignIn() throws Exception {
        final CircleAllActivity page = Robolectric.buildActivity(CircleAllActivity.class).setup().get();
        final ListView circles = (ListView) page.findViewById(R.id.listview2);
        assertTrue(waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 2));
        circles.measure(0, 0);
        circles.layout(0, 0, 1000, 1000);
        // No uid is set here, and the @After of any earlier test has cleared it, so the collect
        // must ask for sign-in.
        circles.getChildAt(0).findViewById(R.id.collect).performClick();
        assertEquals(page.getString(R.string.login_collection), ShadowToast.getTextOfLatestToast());
    }
}
