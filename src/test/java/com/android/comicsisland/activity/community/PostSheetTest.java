/*
 * Opens a post's bottom sheet for a post built in the test, then checks its share and delete
 * actions against the server data in Data. Tests sign in by setting AppConfig.userInfo.uid, and
 * the @After method clears it so no test inherits a signed-in user. Share targets and operations
 * sit in RecyclerViews that have no children until they are measured and laid out. For that reason
 * the helpers lay the views out before reaching for a child by index.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** The bottom sheet of a post in a feed: sharing through the share stand-in, and deleting one's own post. */
@RunWith(RobolectricTestRunner.class)
public class PostSheetTest extends CoreServerTest {

    @After
    public void signOut() {
        // Runs after every test so the next one starts signed out.
        AppConfig.userInfo.uid = null;
    }

    /**
     * The post travels as a Serializable under "bean" inside a Bundle stored under "bundle". Its
     * id and author id decide which post is acted on and whether the signed-in user owns it.
     */
    private static WeiboListMoreFunctionActivity open(String blogId, String authorId) {
        BlogListBean blog = new BlogListBean();
        blog.id = blogId;
        blog.userid = authorId;
        blog.screenname = "读者一号";
        blog.content = "第三话的地图好像藏着线索。";
        blog.type = "1";
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", blog);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboListMoreFunctionActivity.class)
                .putExtra("bundle", bundle);
        return Robolectric.buildActivity(WeiboListMoreFunctionActivity.class, intent).setup().get();
    }

    private static void tapShareTarget(WeiboListMoreFunctionActivity sheet, int index) {
        RecyclerView targets = (RecyclerView) sheet.findViewById(R.id.mRecyclerView);
        // Without measure and layout the RecyclerView has no child views, so getChildAt would
        // return null. The 2000-pixel width leaves room for the target at the given index.
        targets.measure(0, 0);
        targets.layout(0, 0, 2000, 200);
        targets.getChildAt(index).performClick();
    }

    @Test
    public void sharingToWeiboReachesNoClientAndSaysSharingFailed() throws Exception {
        final WeiboListMoreFunctionActivity sheet = open("501", "1001");
        // The target at index 5 reaches no client to share with, so the sheet shows the
        // share-failed message and closes.
        tapShareTarget(sheet, 5);
        assertTrue(waitFor(() -> sheet.getString(R.string.share_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void sharingToQqWithoutItsClientIsRefused() {
        WeiboListMoreFunctionActivity sheet = open("501", "1001");
        // The target at index 3 checks for its client first and, finding none, shows a refusal and
        // leaves the sheet open.
        tapShareTarget(sheet, 3);
        assertEquals("请先安装QQ客户端后再分享", ShadowToast.getTextOfLatestToast());
        assertTrue(!sheet.isFinishing());
    }

    @Test
    public void theSheetOffersCollectOnceTheCollectListHasCome() throws Exception {
        AppConfig.userInfo.uid = "1002";
        final RecyclerView operations = (RecyclerView) open("501", "1001").findViewById(R.id.mOperationRecyclerView);
        // Layout is repeated on every poll because the operation row only fills once the collect
        // list reply has come.
        assertTrue(waitFor(() -> {
            operations.measure(0, 0);
            operations.layout(0, 0, 2000, 200);
            return operations.getChildAt(0).getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void theAuthorDeletesThePost() throws Exception {
        AppConfig.userInfo.uid = "1001";
        WeiboListMoreFunctionActivity sheet = open("501", "1001");
        // The sheet closes at once, but the server removes post 501 asynchronously, so the removal
        // is polled.
        sheet.onDeleteClick();
        assertTrue(sheet.isFinishing());
        assertTrue(waitFor(() -> Data.get().find("posts", "id", "501") == null));
    }

    @Test
    public void anotherUsersPostIsNotDeleted() throws Exception {
        AppConfig.userInfo.uid = "1002";
        WeiboListMoreFunctionActivity sheet = open("501", "1001");
        sheet.onDeleteClick();
        // The signed-in user 1002 is not the author 1001. The wait only gives any delete request
        // time to land, and post 501 must still be there afterwards.
        waitFor(() -> false);
        assertEquals("501", Data.text(Data.get().find("posts", "id", "501"), "id"));
        assertNull(Data.get().find("posts", "id", "599"));
    }
}
