package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "my" screen opens on the downloads, and says so when nothing was downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends AccountServerTest {

    @Test
    public void saysNothingWasDownloaded() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        TextView tip = (TextView) activity.findViewById(R.id.tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("还没下载漫画喔~", tip.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.expandableListView1).getVisibility());
    }
}
