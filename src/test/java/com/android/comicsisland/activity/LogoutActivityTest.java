package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account screen (opened from the "more" screen's signed-in row) shows who is signed in. */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest extends SignedInServerTest {

    @Test
    public void showsTheSignedInUser() throws Exception {
        signInReader();
        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        assertEquals("1001", ((TextView) activity.findViewById(R.id.userid)).getText().toString());
        assertEquals("读者一号", ((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(activity.getString(R.string.gender_boy), ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
    }
}
