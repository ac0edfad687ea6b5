package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReadChapterTest extends CoreServerTest {

    @Before
    public void freshDatabase() {
        BookDetailActivityTest.ReaderTestDb.reset();
    }

    @Test
    public void partsLoadAndOpeningOneSavesTheReadingHistory() throws Exception {
        Bundle book = new Bundle();
        book.putString("bigbook_id", "101");
        book.putString("bigbook_name", "海岛冒险");
        book.putString("book_id", "5101");
        book.putString("totalpart", "3");
        book.putString("bigbook_author", "林青");
        book.putString("gradescore", "9.5");
        book.putString("coverurl", "http://img.example/img/cover1.png");
        book.putString("progresstype", "1");
        book.putString("updatemessage", "第3话");
        book.putString("updatedate", "2026-12-01 10:00:00");
        book.putString("source_name", "海岛冒险");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SourcePartActivity.class).putExtra("bookinfo", book);
        SourcePartActivity parts = Robolectric.buildActivity(SourcePartActivity.class, intent).setup().get();
        final GridView grid = (GridView) parts.findViewById(R.id.girdView);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));

        grid.performItemClick(null, 2, 2);
        AlertDialog mobileDataWarning = ShadowAlertDialog.getLatestAlertDialog();
        if (mobileDataWarning != null && mobileDataWarning.isShowing()) {
            mobileDataWarning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("10101", BookDetailActivityTest.ReaderTestDb.single("select CID from MY_HISTORY where MID = ?", "5101"));
        Intent read = shadowOf(parts).getNextStartedActivity();
        assertNotNull(read);
        assertEquals(ComicViewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("10101", read.getBundleExtra("readinfo").getString("partid"));
    }

    @Test
    public void pagesLoadFromTheServerAndPageForward() throws Exception {
        Bundle info = new Bundle();
        info.putString("bigbookid", "101");
        info.putString("bookid", "5101");
        info.putString("partid", "10101");
        info.putString("partnumber", "1");
        info.putString("partnum", "第1话");
        info.putString("bookname", "海岛冒险");
        info.putString("partversion", "1");
        info.putInt("pagerPosition", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicPortraitViewActivity.class).putExtra("readinfo", info);
        final ComicPortraitViewActivity reader = Robolectric.buildActivity(ComicPortraitViewActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> reader.pageList.size() == 3));
        assertEquals(3, reader.viewPager.getAdapter().getCount());
        assertEquals("1/3", ((TextView) reader.findViewById(R.id.textprogress)).getText().toString());

        reader.viewPager.setCurrentItem(1);
        assertEquals(1, reader.pagePosition);
    }
}
