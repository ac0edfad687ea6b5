/*
 * Runs the discussion screens on the shop server data, signed in as user 1001 by setting
 * AppConfig.userInfo fields directly before each test and clearing them after. The lists load
 * asynchronously, so their counts are polled. One test reads a book's discussions; the other lists
 * the user's own and deletes one through a long press and a confirm dialog.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.android.comicsisland.bean.MyDiscussBean;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class MyDiscussActivityTest extends ShopServerTestBase {

    @Before
    public void signIn() {
        AppConfig.userInfo.uid = "1001";
        // Starting at 2 lets the deletion test see the count drop to 1.
        AppConfig.userInfo.discusscount = "2";
    }

    @After
    public void signOut() {
        // userInfo is shared static state, so leaving it set would start later tests signed in.
        AppConfig.userInfo.uid = null;
        AppConfig.userInfo.discusscount = null;
    }

    @Test
    public void aBooksDiscussionsAreListedNewestFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class)
                .putExtra("bigbookid", "101").putExtra("bookname", "海岛冒险");
        DiscussActivity activity = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Book 101 has three discussions in the data, newest first.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("期待下一话", ((DiscussDetialBean) list.getAdapter().getItem(0)).title);
        assertEquals("地图画得真好", ((DiscussDetialBean) list.getAdapter().getItem(1)).title);
    }

    @Test
    public void myDiscussionsAreListedAndALongPressDeletesOne() throws Exception {
        MyDiscussActivity activity = Robolectric.buildActivity(MyDiscussActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        MyDiscussBean newest = (MyDiscussBean) list.getAdapter().getItem(0);
        assertEquals("日常很温馨", newest.title);
        assertEquals("星光餐厅", newest.bookname);

        // Calls the long-click listener directly on item 0, so no row view is needed; the dialog's
        // positive button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("期待下一话", ((MyDiscussBean) list.getAdapter().getItem(0)).title);
        // Discussion 803, the newest one, must be gone from the server's data too, not only from
        // the list.
        assertNull(Data.get().find("discuss_book", "id", "803"));
        // The user's discussion count drops from 2 to 1 with the delete.
        assertEquals("1", AppConfig.userInfo.discusscount);
    }
}
