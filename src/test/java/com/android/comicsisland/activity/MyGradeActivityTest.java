/*
 * Opens MyGradeActivity for user 1002 and checks the loaded current and next grade, the experience
 * list, and that the VIP button starts OrderVipActivity once, with order flag 7.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The grade page (opened from the profile with the user's id) shows the level and the ways to earn experience. */
@RunWith(RobolectricTestRunner.class)
public class MyGradeActivityTest extends AccountServerTest {

    /**
     * Returns only once the current grade reads 1, so callers assert on loaded data.
     */
    private MyGradeActivity gradePageOf1002() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGradeActivity.class).putExtra("user_id", "1002");
        final MyGradeActivity activity = Robolectric.buildActivity(MyGradeActivity.class, intent).setup().get();
        final TextView level = (TextView) activity.findViewById(R.id.tv_current_grade);
        assertTrue(waitFor(() -> "1".equals(level.getText().toString())));
        return activity;
    }

    @Test
    public void showsTheUsersGrade() throws Exception {
        MyGradeActivity activity = gradePageOf1002();
        // Grade 1 leads to next grade 2, with one way to earn experience listed.
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_next_grade)).getText().toString());
        RecyclerView ways = (RecyclerView) activity.findViewById(R.id.rlv_expconfiglist);
        assertEquals(1, ways.getAdapter().getItemCount());
    }

    @Test
    public void openVipOpensTheOrderScreenOnce() throws Exception {
        MyGradeActivity activity = gradePageOf1002();
        activity.findViewById(R.id.tv_openvip).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("7", shadow.getNextStartedActivity().getStringExtra(OrderVipActivity.EXTRA_ORDER_FLAG));
        // A second null read proves the click started exactly one activity.
        assertNull(shadow.getNextStartedActivity());
    }

}
