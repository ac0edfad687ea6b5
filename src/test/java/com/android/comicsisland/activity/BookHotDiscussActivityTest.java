/*
 * Tests the hot comments of comic 101 with a signed-in user: a comment by another user is added to
 * the stub server's posts, the screen lists it, and tapping its praise count updates both the
 * shown bean and the server record.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.comicsisland.adapter.DiscussItemWrapper;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.JsonObject;
import com.quadelia.hfrecyleviewlib.HeaderFooterRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class BookHotDiscussActivityTest extends ShopServerTestBase {

    @Before
    public void signInWithABookComment() {
        // The praise tap needs a signed-in user; uid is static, hence the reset in signOut after
        // each test.
        AppConfig.userInfo.uid = "1001";
        JsonObject comment = new JsonObject();
        comment.addProperty("userid", "1002");
        comment.addProperty("bookid", "101");
        comment.addProperty("content", "#海岛冒险# 地图的细节画得太好了");
        comment.addProperty("praisecount", "0");
        comment.addProperty("replycount", "0");
        comment.addProperty("createtime", "2026-12-12 12:00:00");
        // The comment by user 1002 on book 101, with no praises yet, goes into the stub server's
        // posts.
        Data.get().addFirst("posts", "id", comment);
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void aBooksHotCommentIsListedAndPraised() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookHotDiscussActivity.class).putExtra("bigbookId", "101");
        BookHotDiscussActivity activity = Robolectric.buildActivity(BookHotDiscussActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        final HeaderFooterRecyclerAdapter adapter = (HeaderFooterRecyclerAdapter) list.getAdapter();
        // Waits both for the two adapter items and for row 0 to be laid out, since its view holder
        // is needed for the praise tap.
        assertTrue(waitFor(() -> adapter.getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null));
        BlogListBean comment = (BlogListBean) ((DiscussItemWrapper) adapter.getItem(0)).getData();
        // The screen name is not in the posted comment, so it must come from the data of user
        // 1002.
        assertEquals("画师二号", comment.screenname);

        TextView praise = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favour_count);
        praise.performClick();
        // The bean changes at once on tap, while the server's post record changes later, hence the
        // wait below.
        assertEquals("1", comment.praisecount);
        assertTrue(waitFor(() -> "1".equals(Data.text(Data.get().find("posts", "bookid", "101"), "praisecount"))));
    }
}
