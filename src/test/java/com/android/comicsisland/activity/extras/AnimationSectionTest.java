/*
 * Robolectric tests that build the two section screens from intents and wait, through the
 * inherited waitFor, until each grid's adapter holds exactly one entry. Each test checks the text
 * the adapter binds into the first cell, then clicks that cell and reads the intent the activity
 * started. The section grid hands a banner off as a VIEW intent on a web address. The subject grid
 * opens AnimeDetailActivity in the app, passing the animation's id.
 */
package com.android.comicsisland.activity.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.activity.AnimationSectionActivity;
import com.android.comicsisland.activity.AnimationSectionDetailActivity;
import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The animation sections: the section's banners, and the animations of one subject. */
@RunWith(RobolectricTestRunner.class)
public class AnimationSectionTest extends CoreServerTest {

    @Test
    public void theSectionShowsItsBannersAndATapOpensTheBannersPage() throws Exception {
        // The "title" extra is the text the header at result_title is expected to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimationSectionActivity.class).putExtra("title", "动画专区");
        AnimationSectionActivity section = Robolectric.buildActivity(AnimationSectionActivity.class, intent).setup().get();
        assertEquals("动画专区", ((TextView) section.findViewById(R.id.result_title)).getText().toString());
        final GridView grid = (GridView) section.findViewById(R.id.gridview);
        // The grid fills after a request completes, so the test waits until exactly one banner is
        // present. Reading cell 0 before that would hit an empty adapter.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
        // Passing a null convertView makes the adapter inflate and bind a fresh cell, so the text
        // is read from the adapter itself and not from whatever the grid has laid out.
        TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name);
        assertEquals("星海冒险动画版", name.getText().toString());

        // A null view with position 0 reaches the grid's item click listener the same way a tap on
        // the first cell would.
        grid.performItemClick(null, 0, 0);
        // getNextStartedActivity returns the intent the activity tried to start. For a banner this
        // is an ACTION_VIEW on a URL, not a component inside the app.
        Intent opened = shadowOf(section).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example/anime/901", opened.getDataString());
    }

    @Test
    public void aSubjectListsItsAnimationsAndOneOpensItsDetail() throws Exception {
        // The flag, id and name extras select the subject; the name is what the header is expected
        // to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimationSectionDetailActivity.class)
                .putExtra("flag", "2").putExtra("id", "3").putExtra("name", "日常");
        AnimationSectionDetailActivity subject = Robolectric.buildActivity(AnimationSectionDetailActivity.class, intent).setup().get();
        assertEquals("日常", ((TextView) subject.findViewById(R.id.result_title)).getText().toString());
        final GridView grid = (GridView) subject.findViewById(R.id.gridview);
        // The subject's animations also arrive asynchronously, so the cell is read only once one
        // entry exists.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("猫咪日常", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        // The cell's schedule label carries the episode count text, here the one-episode "全1话".
        assertEquals("全1话", ((TextView) cell.findViewById(R.id.tv_schedule)).getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(subject).getNextStartedActivity();
        // The detail screen is opened as an explicit component, unlike the section banner's URL
        // intent.
        assertEquals(AnimeDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The id travels as the "videoid" string extra, the same key VideoTest uses to open
        // AnimeDetailActivity directly.
        assertEquals("902", opened.getStringExtra("videoid"));
    }
}
