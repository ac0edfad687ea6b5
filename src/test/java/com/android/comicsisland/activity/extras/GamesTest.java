/*
 * Tests GameCenterActivity. Its list fills with two games, the first named "星海跑酷", and clicking
 * the second starts GameDetailsActivity with the game's id, apk URL and package name as extras. A
 * recreate on the same controller still leaves exactly one child in the content frame.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.GameCenterActivity;
import com.android.comicsisland.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game centre lists the games on offer and hands a game's download data to its details. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest extends CoreServerTest {

    @Test
    public void theGameCentreListsTheGamesAndOpensOnesDetails() throws Exception {
        GameCenterActivity games = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // The header text comes from the game_center string resource.
        assertEquals(games.getString(R.string.game_center), ((TextView) games.findViewById(R.id.title)).getText().toString());
        // The list is found as the first child of the content frame rather than by id.
        final ListView list = (ListView) ((FrameLayout) games.findViewById(R.id.gamecenter_content)).getChildAt(0);
        // Both the adapter's presence and its count are awaited, since the adapter itself is only
        // set once data arrives.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // getItem is expected to yield the game's name.
        assertEquals("星海跑酷", list.getAdapter().getItem(0));

        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(games).getNextStartedActivity();
        // The target is compared by class name string, the component GameDetailsTest builds
        // directly.
        assertEquals("com.android.comicsisland.activity.GameDetailsActivity", opened.getComponent().getClassName());
        assertEquals("702", opened.getStringExtra("appId"));
        assertEquals("http://game.example/apk/702.apk", opened.getStringExtra("apkUrl"));
        // The package name travels with the apk URL so the details receive it from the list.
        assertEquals("com.example.catmatch", opened.getStringExtra("packagename"));
    }

    @Test
    public void turningTheScreenKeepsOneGameList() throws Exception {
        ActivityController<GameCenterActivity> controller = Robolectric.buildActivity(GameCenterActivity.class).setup();
        // recreate runs the destroy and create cycle of a configuration change. Exactly one child
        // afterwards means recreation must not stack a second game list in the frame.
        controller.recreate();
        assertEquals(1, ((FrameLayout) controller.get().findViewById(R.id.gamecenter_content)).getChildCount());
    }
}
