package com.android.comicsisland.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Opening the task center signs the user in for the day: the server keeps it and the screen marks it. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityTest extends AccountServerTest {

    @Before
    public void signedIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @Test
    public void signsInForTheDay() throws Exception {
        final TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        assertTrue(waitFor(() -> Data.get().marked("shop_signin", "1001")));
        assertTrue(waitFor(() -> activity.findViewById(R.id.task_sign_label).getVisibility() == View.VISIBLE));
    }

    @Test
    public void refusesToSignInWithoutAUser() throws Exception {
        AppConfig.userInfo.cleanUser();
        Robolectric.buildActivity(TaskCenterActivity.class).setup();
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Data.get().marks("shop_signin").isEmpty());
    }
}
