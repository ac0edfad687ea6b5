/*
 * Opens the end page shown after part 3 of a book and checks what it offers: a recommendation list
 * filled from the server, the latest update line, the full comment list and a commenter's user
 * page. Every test builds the screen through endPageOfPart3, which puts the part id, the part name
 * and the book bean in the intent. The comment and user actions are called directly on the
 * activity with that part id.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.RecommendBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndPageTest extends CoreServerTest {

    @Test
    public void theEndPageOffersTheOtherComicsToReadNext() throws Exception {
        MhdBookBean book = new MhdBookBean();
        book.bigbook_id = "101";
        book.storeBookId = "5101";
        book.title = "海岛冒险";
        book.author = "林青";
        book.progresstype = "1";
        // updatedetail feeds the update line checked at the end of this test.
        book.updatedetail = "第3话";
        EndPageActivity endPage = endPageOfPart3(book);
        final RecyclerView hotList = (RecyclerView) endPage.findViewById(R.id.endpage_hotList);
        // The list fills asynchronously; five recommended comics come from the stub server.
        assertTrue(waitFor(() -> hotList.getAdapter().getItemCount() == 5));

        BaseRecyclerAdapter<?> hot = (BaseRecyclerAdapter<?>) hotList.getAdapter();
        // getItem reads the adapter's data, so the first recommendation can be checked without
        // laying out the list.
        assertEquals("星光餐厅", ((RecommendBean) hot.getItem(0)).getBigbook_name());
        // The update line is " - " followed by updatedetail, leading space included.
        assertEquals(" - 第3话", ((android.widget.TextView) endPage.findViewById(R.id.update_text)).getText().toString());
    }

    @Test
    public void allCommentsOpenOnTheChapterOfTheBook() {
        MhdBookBean book = new MhdBookBean();
        book.bigbook_id = "101";
        book.storeBookId = "5101";
        book.title = "海岛冒险";
        book.progresstype = "1";
        EndPageActivity endPage = endPageOfPart3(book);
        endPage.openAllComments("10103");
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is read from the application's shadow and then built into a real
        // comment screen, so its extras alone must be enough for that screen.
        MorePageDiscussActivity comments = Robolectric.buildActivity(MorePageDiscussActivity.class, all).setup().get();
        // The comment screen must stay open and show the part name as its title.
        assertFalse(comments.isFinishing());
        assertEquals("第3话", ((android.widget.TextView) comments.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aCommentersNameOpensThatUsersPage() {
        MhdBookBean book = new MhdBookBean();
        book.bigbook_id = "101";
        book.storeBookId = "5101";
        EndPageActivity endPage = endPageOfPart3(book);
        endPage.openUserCenter("10103", "1002");
        Intent user = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TalentDetailActivity.class.getName(), user.getComponent().getClassName());
        // The user id passed to openUserCenter reaches the user page as its userid extra.
        assertEquals("1002", user.getStringExtra("userid"));
    }

    /** The end page after part 3 (10103) of the book. */
    private static EndPageActivity endPageOfPart3(MhdBookBean book) {
        // partName is what the comment screen later shows as its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndPageActivity.class)
                .putExtra("partId", "10103").putExtra("partName", "第3话").putExtra("mhdBookBean", book);
        return Robolectric.buildActivity(EndPageActivity.class, intent).setup().get();
    }
}
