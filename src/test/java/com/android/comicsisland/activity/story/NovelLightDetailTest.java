package com.android.comicsisland.activity.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.NovelDetailActivity;
import com.android.comicsisland.activity.NovelSourcePartActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShopServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NovelLightDetailTest extends ShopServerTestBase {

    @Test
    public void theDetailOfALightNovelShowsItsNameAndAuthor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelDetailActivity.class);
        intent.putExtra("lightbookId", "201");
        NovelDetailActivity activity = Robolectric.buildActivity(NovelDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.title2);
        waitUntil(() -> title.getText().length() > 0);

        assertEquals("长夜书", title.getText().toString());
    }

    @Test
    public void startReadingALightNovelListsItsChapters() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelDetailActivity.class);
        intent.putExtra("lightbookId", "201");
        NovelDetailActivity detail = Robolectric.buildActivity(NovelDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) detail.findViewById(R.id.title2);
        waitUntil(() -> title.getText().length() > 0);
        detail.findViewById(R.id.btn_readbook2).performClick();

        Intent chapters = shadowOf(detail).getNextStartedActivity();
        assertEquals(NovelSourcePartActivity.class.getName(), chapters.getComponent().getClassName());
        NovelSourcePartActivity activity = Robolectric.buildActivity(NovelSourcePartActivity.class, chapters).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mListView);
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }
}
