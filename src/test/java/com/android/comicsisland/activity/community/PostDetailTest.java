package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.WeiboReplyAdapter;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** A post's detail: its text and replies from the server, praising it, and a post that is gone. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends CoreServerTest {

    @After
    public void signOut() {
        AppConfig.UserInfo2.uid = null;
    }

    private static NewWeiboDetailActivity open(String blogId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWeiboDetailActivity.class).putExtra("", blogId);
        return Robolectric.buildActivity(NewWeiboDetailActivity.class, intent).setup().get();
    }

    @Test
    public void postAndRepliesAreShownAndPraiseIsCounted() throws Exception {
        AppConfig.UserInfo2.uid = "1002";
        final NewWeiboDetailActivity detail = open("501");
        final TextView content = (TextView) detail.findViewById(R.id.item_content);
        assertTrue(waitFor(() -> "第三话的地图好像藏着线索。".equals(content.getText().toString())));
        final RecyclerView replies = (RecyclerView) detail.findViewById(R.id.recyclerView);
        final WeiboReplyAdapter adapter = (WeiboReplyAdapter) replies.getAdapter();
        assertTrue(waitFor(() -> adapter.getDataCount() == 1));
        assertEquals("我也注意到了！", adapter.getItem(0).content);

        detail.findViewById(R.id.bottom_praise).performClick();
        assertTrue(waitFor(() -> "2".equals(detail.detail.praisecount)));
        assertEquals(detail.getString(R.string.like_alread), ShadowToast.getTextOfLatestToast());
        assertEquals("2", Data.text(Data.get().find("posts", "id", "501"), "praisecount"));
    }

    @Test
    public void aDeletedPostSaysSo() throws Exception {
        final NewWeiboDetailActivity detail = open("999");
        final View deleted = detail.findViewById(R.id.blog_delete);
        assertTrue(waitFor(() -> deleted.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, detail.findViewById(R.id.recyclerView).getVisibility());
    }
}
