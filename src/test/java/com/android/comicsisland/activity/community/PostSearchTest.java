package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.android.comicsisland.activity.BlogSearchActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BlogListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The post search screen: typed words find the posts that hold them; with no words the button closes it. */
@RunWith(RobolectricTestRunner.class)
public class PostSearchTest extends CoreServerTest {

    @Test
    public void typedWordsFindTheirPost() throws Exception {
        BlogSearchActivity search = Robolectric.buildActivity(BlogSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("线索");
        search.findViewById(R.id.tv_cancel).performClick();
        final ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        assertTrue(waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        assertEquals("501", ((BlogListBean) results.getAdapter().getItem(0)).id);
    }

    @Test
    public void withNoWordsTheButtonClosesTheScreen() {
        BlogSearchActivity search = Robolectric.buildActivity(BlogSearchActivity.class).setup().get();
        search.findViewById(R.id.tv_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
