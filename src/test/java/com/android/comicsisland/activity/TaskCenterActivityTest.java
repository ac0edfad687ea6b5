package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Opening the task center signs the user in for the day: the server keeps it, the screen marks it and the task list shows it done. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityTest extends AccountServerTest {

    @Before
    public void signedIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @Test
    public void signsInForTheDay() throws Exception {
        final TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        assertTrue(waitFor(() -> Data.get().marked("shop_signin", Data.today("1001"))));
        assertTrue(waitFor(() -> activity.findViewById(R.id.task_sign_label).getVisibility() == View.VISIBLE));
        // opened again, the daily page lists the sign-in task as done
        final ListView tasks = (ListView) Robolectric.buildActivity(TaskCenterActivity.class).setup().get().findViewById(R.id.listView);
        assertTrue(waitFor(() -> tasks.getAdapter() != null));
        assertEquals("每日签到  " + activity.getString(R.string.completed), tasks.getAdapter().getItem(0));
    }

    @Test
    public void refusesToSignInWithoutAUser() throws Exception {
        AppConfig.userInfo.cleanUser();
        Robolectric.buildActivity(TaskCenterActivity.class).setup();
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Data.get().marks("shop_signin").isEmpty());
    }
}
