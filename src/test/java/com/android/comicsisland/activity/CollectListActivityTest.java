/*
 * Follows a book collected on the server through to the user's collection list. The collect
 * service is run for uid 1001 and book 102, and the server data is polled until it records that
 * collection. Next the user's detail page is opened, then its collection section, then the
 * collection list, each built from the intent the previous screen started, and last a book row
 * opens the book's detail. The static AppConfig.userInfo.uid is set before each test and cleared
 * after it, so other tests never see a signed-in user.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.service.ComicCollectService;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest extends ShopServerTestBase {

    @Before
    public void signIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @After
    public void signOut() {
        AppConfig.userInfo.uid = null;
    }

    @Test
    public void aBookCollectedOnTheServerIsListedOnTheUsersPageAndOpensItsDetail() throws Exception {
        MhdBookBean book = new MhdBookBean();
        book.bigbook_id = "102";
        Intent collect = new Intent(RuntimeEnvironment.getApplication(), ComicCollectService.class)
                .putExtra("bigBookBean", book).putExtra("uid", "1001").putExtra("partNum", "1");
        // Runs the service's start command directly. Its request completes in the background, so
        // the next line polls the server's reader_collect mark, keyed as uid:bigbook_id, until it
        // appears.
        Robolectric.buildService(ComicCollectService.class, collect).create().startCommand(0, 1);
        assertTrue(waitFor(() -> Data.get().marked("reader_collect", "1001:102")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentDetailActivity.class).putExtra("userid", "1001");
        TalentDetailActivity page = Robolectric.buildActivity(TalentDetailActivity.class, intent).setup().get();
        final View collected = page.findViewById(R.id.root_collect_view);
        // The section is visible from the layout on, so the wait is for the count that the answer sets.
        final TextView count = (TextView) page.findViewById(R.id.collect_commic_count);
        assertTrue(waitFor(() -> count.getText().length() > 0));
        assertEquals(View.VISIBLE, collected.getVisibility());
        page.findViewById(R.id.collectView).performClick();
        // Takes the intent that the click started and uses it to build the list screen below.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(CollectListActivity.class.getName(), opened.getComponent().getClassName());

        CollectListActivity list = Robolectric.buildActivity(CollectListActivity.class, opened).setup().get();
        // The expected title is the user's screenname from the server's users data, followed by
        // the collect_list_title string.
        String name = Data.text(Data.get().find("users", "uid", "1001"), "screenname");
        assertEquals(name + list.getString(R.string.collect_list_title), ((TextView) list.findViewById(R.id.title)).getText().toString());
        RecyclerView books = (RecyclerView) list.findViewById(R.id.recyView_collect_list);
        // A RecyclerView creates no child rows until it is measured and laid out, so it is given
        // an exact 1080 by 1920 size before its children are searched.
        books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 1080, 1920);
        View row = null;
        // Scans the laid-out rows for the one whose item_name reads 星光餐厅. Rows without an
        // item_name view are skipped, and if no row matches, the assertion below fails.
        for (int i = 0; i < books.getChildCount(); i++) {
            TextView title = (TextView) books.getChildAt(i).findViewById(R.id.item_name);
            if (title != null && "星光餐厅".equals(title.getText().toString())) {
                row = books.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
