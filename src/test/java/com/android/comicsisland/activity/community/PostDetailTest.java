/*
 * Each test opens NewWeiboDetailActivity for a post id through open, or through loaded, which also
 * waits for the detail. Replies and the post's sheet are built from the intents the detail screen
 * starts. Results are read from the activity's fields, from private fields by reflection, or from
 * the stub server's data. Signed-in tests set the static AppConfig.UserInfo2.uid, and the @After
 * clears it so no later test inherits a user.
 */
package com.android.comicsisland.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.CoreServerTest;
import com.android.comicsisland.activity.ImagePreviewActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.WeiboDetailMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboReplyAdapter;
import com.android.comicsisland.bean.AtItemBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.utils.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.Data;

/**
 * A post's detail: its text and replies from the server, praising it, replying to it, collecting and reporting it from
 * its sheet, a post that is gone, and the preview of its replies' pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends CoreServerTest {

    @After
    public void signOut() {
        AppConfig.UserInfo2.uid = null;
    }

    private static NewWeiboDetailActivity open(String blogId) {
        // The post id travels under the empty-string extra key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWeiboDetailActivity.class).putExtra("", blogId);
        return Robolectric.buildActivity(NewWeiboDetailActivity.class, intent).setup().get();
    }

    @Test
    public void postAndRepliesAreShownAndPraiseIsCounted() throws Exception {
        // Praising as 1002 is expected to lift praisecount to 2, both on the screen's detail and
        // in the stored post.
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
        // A freshly opened screen must read ispraised "1" from the server. This shows the praise
        // was stored for this user, not only shown.
        final NewWeiboDetailActivity reopened = open("501");
        assertTrue(waitFor(() -> reopened.detail != null && "1".equals(reopened.detail.ispraised)));
    }

    /** The post once its detail has come back from the server. */
    private static NewWeiboDetailActivity loaded(String blogId) throws Exception {
        final NewWeiboDetailActivity detail = open(blogId);
        assertTrue(waitFor(() -> detail.detail != null));
        return detail;
    }

    @Test
    public void theEndOfTheRepliesCanBeScrolledTo() throws Exception {
        NewWeiboDetailActivity detail = loaded("501");
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        final WeiboReplyAdapter adapter = (WeiboReplyAdapter) list.getAdapter();
        assertTrue(waitFor(() -> adapter.getDataCount() == 1));

        // the list is laid out here, so no frame of the window has to come
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Measuring at an exact 1000x2000 and laying out on every poll lets the pending scroll
        // take effect and bind its rows. The last adapter position counts past the single data
        // row, and the footer is checked once it is bound.
        assertTrue(waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            return list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null;
        }));
        // With one reply there is no further page, and the footer must show at the end of the
        // list.
        assertEquals(View.VISIBLE, adapter.getFooterView().getVisibility());
    }

    /** Adds replies to post 501 until it has count of them. */
    private static void repliesUnderPost501(int count) {
        // Copies reply 601 count - 1 times with new ids from 701 up; with 601 itself, post 501
        // then has count replies. For count 44, ids 701..743 are added.
        JsonArray replies = Data.get().list("replies");
        JsonObject first = Data.get().find("replies", "id", "601");
        for (int i = 1; i < count; i++) {
            // Each copy keeps 601's other fields, so it lists under the same post; only the id
            // differs.
            JsonObject reply = first.deepCopy();
            reply.addProperty("id", String.valueOf(700 + i));
            replies.add(reply);
        }
    }

    @Test
    public void oneFlingAtTheLastReplyLoadsOneMorePage() throws Exception {
        // forty-four replies: two full pages of twenty and four more
        repliesUnderPost501(44);
        NewWeiboDetailActivity detail = loaded("501");
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        final WeiboReplyAdapter adapter = (WeiboReplyAdapter) list.getAdapter();
        // The first page holds 20 of the 44 replies.
        assertTrue(waitFor(() -> adapter.getDataCount() == 20));

        // at the end of the list, one fling drags, settles and stops before the next page has come
        list.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null));
        // The private scroll listener is read by reflection and fed the states one fling reports
        // in order: DRAGGING, SETTLING, IDLE.
        RecyclerView.OnScrollListener scroll = ReflectionHelpers.getField(detail, "scrollListener");
        scroll.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        scroll.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_SETTLING);
        scroll.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // The full wait gives any second page request time to come back. 40 means exactly one more
        // page of 20 was added for the one fling, not two.
        waitFor(() -> false);
        assertEquals(40, adapter.getDataCount());
    }

    @Test
    public void aReplyIsStoredAndShownUnderThePost() throws Exception {
        AppConfig.UserInfo2.uid = "1002";
        NewWeiboDetailActivity detail = loaded("501");
        // The bottom bar starts the reply screen, built next from that intent.
        detail.findViewById(R.id.bottom_layout).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        BlogReplyActivity reply = Robolectric.buildActivity(BlogReplyActivity.class, write).setup().get();
        ((EditText) reply.findViewById(R.id.topic_content_et)).setText("线索在地图右下角。");
        reply.findViewById(R.id.topic_show_tv).performClick();
        // Sending goes to the server; the reply screen finishing means the answer has come.
        assertTrue(waitFor(reply::isFinishing));

        // A freshly opened screen reads replies from the server, so the new text at index 1, after
        // 601, proves it was stored.
        RecyclerView list = (RecyclerView) open("501").findViewById(R.id.recyclerView);
        final WeiboReplyAdapter replies = (WeiboReplyAdapter) list.getAdapter();
        assertTrue(waitFor(() -> replies.getDataCount() == 2));
        assertEquals("线索在地图右下角。", replies.getItem(1).content);
    }

    @Test
    public void aNameThatStartsALongerPickedNameIsNotMarkedInsideIt() throws Exception {
        AppConfig.UserInfo2.uid = "1002";
        NewWeiboDetailActivity detail = loaded("501");
        detail.findViewById(R.id.bottom_layout).performClick();
        BlogReplyActivity reply = Robolectric.buildActivity(BlogReplyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Picks two users in turn through the @ button, each by feeding the picker's result back:
        // 画师 (1003), then 画师二号 (1002), whose name begins with the first.
        for (String[] user : new String[][] {{"1003", "画师"}, {"1002", "画师二号"}}) {
            reply.findViewById(R.id.blog_at_btn).performClick();
            shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("id", user[0]).putExtra("screenname", user[1]));
        }
        ((EditText) reply.findViewById(R.id.topic_content_et)).setText("@画师二号 线索在地图右下角。");
        reply.findViewById(R.id.topic_show_tv).performClick();
        // atItems is read by reflection after sending: exactly one entry must remain, for 1002.
        List<AtItemBean> ats = ReflectionHelpers.getField(reply, "atItems");
        assertEquals(1, ats.size());
        assertEquals("1002", ats.get(0).userid);
        assertTrue(waitFor(reply::isFinishing)); // the reply's answer is handled here, not in a later test
    }

    /** The post's sheet, as its more button opens it. */
    private static WeiboDetailMoreFunctionActivity sheet(NewWeiboDetailActivity detail) {
        // Each call clicks the more button and builds a new sheet from the newest started intent.
        detail.findViewById(R.id.right).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(WeiboDetailMoreFunctionActivity.class, intent).setup().get();
    }

    @Test
    public void aCollectedPostReadsCollectedAndIsDropped() throws Exception {
        AppConfig.UserInfo2.uid = "1002";
        NewWeiboDetailActivity detail = loaded("501");
        // The first collect click must mark post 501 for user 1002 under the key uid:post id.
        sheet(detail).onCollectClick();
        assertTrue(waitFor(() -> Data.get().marked("post_collect", "1002:501")));
        // the sheet keeps the collect list it reads back, and the next sheet starts from it
        final File collected = new File(Environment.getExternalStorageDirectory(), "VisitActivity/BlogCollectjson.txt");
        // Waiting for the file keeps the second sheet from being built before the list it reads is
        // written. Otherwise its click would not see the post as collected.
        assertTrue(waitFor(collected::exists));
        sheet(detail).onCollectClick();
        // Clicked on a collected post, the second sheet must remove the mark.
        assertTrue(waitFor(() -> !Data.get().marked("post_collect", "1002:501")));
    }

    @Test
    public void theSheetOffersCollectOnceTheCollectListHasCome() throws Exception {
        AppConfig.UserInfo2.uid = "1002";
        final RecyclerView operations = (RecyclerView) sheet(loaded("501")).findViewById(R.id.mOperationRecyclerView);
        // Child 0 of the operation list is taken as the collect entry. The list is measured and
        // laid out on each poll so the child exists and shows its visibility once the collect list
        // has come.
        assertTrue(waitFor(() -> {
            operations.measure(0, 0);
            operations.layout(0, 0, 2000, 200);
            return operations.getChildAt(0).getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void aReportedPostIsKept() throws Exception {
        AppConfig.UserInfo2.uid = "1002";
        // Post 502 is reported, and the report must be kept as a feedback whose feedbackdiscussid
        // is the post id.
        sheet(loaded("502")).onReportClick();
        assertTrue(waitFor(() -> Data.get().find("feedbacks", "feedbackdiscussid", "502") != null));
    }

    @Test
    public void aDeletedPostSaysSo() throws Exception {
        // 999 is an id the stub data holds no post for.
        final NewWeiboDetailActivity detail = open("999");
        // The notice is visible from the layout on, so the wait is for the more button that the
        // answer hides.
        final View more = detail.findViewById(R.id.right);
        assertTrue(waitFor(() -> more.getVisibility() == View.GONE));
        // The deleted notice stays visible and the reply list stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.blog_delete).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void swipingPastTheLastPictureWithNoNetworkKeepsThePictures() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back after the swipes.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ArrayList<WeiboPicUrlBean> pictures = new ArrayList<WeiboPicUrlBean>();
        // Two pictures form the loaded set, and "position" 1 opens the last of them.
        for (String name : new String[] {"cover1", "cover2"}) {
            WeiboPicUrlBean picture = new WeiboPicUrlBean();
            picture.bigpictureurl = "http://img.example/img/" + name + ".png";
            pictures.add(picture);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("picurls", pictures);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("bundle", bundle).putExtra("blogId", 501).putExtra("commentPagerNum", 1).putExtra("position", 1);
        ViewPager pager = (ViewPager) Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get()
                .findViewById(R.id.viewpager);
        // two drags to the left on the last picture go past the end of the two loaded
        for (int i = 0; i < 2; i++) {
            // Each drag moves from x 500 to x 300 in 10 ms, a leftward swipe toward a next picture
            // that the offline screen cannot fetch.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 100, 0));
        }
        // The network is restored before the checks, so what follows runs with the saved network
        // info.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Layout applies any pending page change. After it, the adapter must still hold exactly
        // the two pictures and stay on the second one.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 2000);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
