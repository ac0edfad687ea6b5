package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.comicsisland.adapter.PartListAdapter2;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdTocBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadComicActivityTest extends CoreServerTest {

    private Application app;

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        BookDetailActivityTest.ReaderTestDb.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static MhdPartBean part(String number, String name) {
        MhdPartBean part = new MhdPartBean();
        part.partnumber = number;
        part.name = name;
        return part;
    }

    @Test
    public void aPickedFreeChapterIsQueuedForDownload() {
        MhdBookBean book = new MhdBookBean();
        book.storeBookId = "5101";
        book.bigbook_id = "101";
        book.title = "海岛冒险";
        book.chargetype = "1";
        MhdTocBean toc = new MhdTocBean();
        toc.bookPartList = new ArrayList<MhdPartBean>();
        toc.bookPartList.add(part("2", "第2话"));
        toc.bookPartList.add(part("1", "第1话"));
        Intent intent = new Intent(app, DownloadComicActivity.class).putExtra("bigBookBean", book)
                .putExtra("bookPartBean", toc);
        DownloadComicActivity picker = Robolectric.buildActivity(DownloadComicActivity.class, intent).setup().get();
        RecyclerView parts = (RecyclerView) picker.findViewById(R.id.support_recyclerview);
        PartListAdapter2 adapter = (PartListAdapter2) parts.getAdapter();
        assertEquals(2, adapter.getDataCount());

        int first = adapter.getData().indexOf(toc.bookPartList.get(1));
        picker.OnItemClick(null, first);
        picker.findViewById(R.id.downloadComic_downSure).performClick();

        assertEquals("1", BookDetailActivityTest.ReaderTestDb.single(
                "select STATES from BOOK_INFO where MID = ? and CID = ?", "5101", "1"));
        assertEquals(0, BookDetailActivityTest.ReaderTestDb.count("select CID from BOOK_INFO where CID = ?", "2"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(6, service.getIntExtra("type", 0));
        assertTrue(adapter.getData().get(first).isDown);
        assertEquals(DownloadManagementActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
