package com.android.comicsisland.activity;

import static org.junit.Assert.assertTrue;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** The new user's sign-in page signs the user in for the day and says so; a second visit says it was done. */
@RunWith(RobolectricTestRunner.class)
public class NewUserSignActivityTest extends AccountServerTest {

    @Test
    public void signsInOnceADay() throws Exception {
        AppConfig.userInfo.uid = "1002";
        Robolectric.buildActivity(NewUserSignActivity.class).setup();
        assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Data.get().marked("shop_signin", Data.today("1002")));

        Robolectric.buildActivity(NewUserSignActivity.class).setup();
        assertTrue(waitFor(() -> "今天已签到".equals(ShadowToast.getTextOfLatestToast())));
    }
}
