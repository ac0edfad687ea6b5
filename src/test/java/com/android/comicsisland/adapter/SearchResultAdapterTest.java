/*
 * Fills SearchResultAdapter with one comic whose gradescore is empty and checks that its row still
 * builds and shows the comic's name.
 */
package com.android.comicsisland.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.utils.AppInitUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The search results list its comics, a comic not yet rated among them. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultAdapterTest {

    @Test
    public void aComicWithoutAScoreIsListed() {
        // App init runs before ImageLoader.getInstance() is handed to the adapter.
        AppInitUtils.init(RuntimeEnvironment.getApplication());
        HistorySearchBean comic = new HistorySearchBean();
        comic.id = "101";
        comic.name = "海岛冒险";
        comic.author = "林小岛";
        // The empty score is the case under test, while the other fields hold ordinary values.
        comic.gradescore = "";
        comic.progresstype = "1";
        comic.partnumber = "3";
        ArrayList<HistorySearchBean> results = new ArrayList<HistorySearchBean>();
        results.add(comic);
        SearchResultAdapter adapter = new SearchResultAdapter(RuntimeEnvironment.getApplication(), null, ImageLoader.getInstance());
        adapter.addBookList(results, "1");

        // getView with a bare FrameLayout parent must not fail on the empty score.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        assertEquals("海岛冒险", ((TextView) row.findViewById(R.id.sItemTitle)).getText().toString());
    }
}
