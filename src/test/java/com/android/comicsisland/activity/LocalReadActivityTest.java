package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.android.comicsisland.activity.cartoon.CartoonReaderActivity;
import com.android.comicsisland.bean.FileBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalReadActivityTest {

    private File folder;

    @Before
    public void anImportedFolderOfTwoPictures() throws Exception {
        BookDetailActivityTest.ReaderTestDb.reset();
        folder = new File(Environment.getExternalStorageDirectory(), "manhuadao/local/comic");
        folder.mkdirs();
        for (String name : new String[] { "01.png", "02.png" }) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
            out.close();
        }
    }

    @Test
    public void theFolderIsListedAndItsPicturesOpenInTheReader() {
        LocalReadActivity local = Robolectric.buildActivity(LocalReadActivity.class).setup().get();
        ListView list = (ListView) local.findViewById(R.id.listView);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (folder.equals(((FileBean) list.getAdapter().getItem(i)).file)) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        list.performItemClick(null, position, position);
        Intent detail = shadowOf(local).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), detail.getComponent().getClassName());

        FileDetailActivity files = Robolectric.buildActivity(FileDetailActivity.class, detail).setup().get();
        ListView fileList = (ListView) files.findViewById(R.id.listView);
        assertEquals(2, fileList.getAdapter().getCount());
        fileList.getChildAt(1).performClick();

        Intent read = shadowOf(files).getNextStartedActivity();
        assertEquals(CartoonReaderActivity.class.getName(), read.getComponent().getClassName());
        List<String> pictures = read.getStringArrayListExtra("mainHeadPicList");
        assertEquals(2, pictures.size());
        assertEquals(1, read.getIntExtra("picindex", -1));
    }
}
