/*
 * Tests the voucher screen in three cases. User 1001 sees a one-item list with the empty view
 * gone. User 1002 sees the empty view with the list gone. The third test sets no uid, expects the
 * login screen to start, and expects it not to start again after login is cancelled.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The voucher page lists the user's vouchers by comic, or says there are none. */
@RunWith(RobolectricTestRunner.class)
public class VoucherMainActivityTest extends AccountServerTest {

    @Test
    public void listsTheVouchers() throws Exception {
        // The uid picks the stub account; 1001 is the one expected to hold exactly one voucher.
        AppConfig.userInfo.uid = "1001";
        final VoucherMainActivity activity = Robolectric.buildActivity(VoucherMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void saysThereAreNone() throws Exception {
        // 1002 is the account expected to have no vouchers, so the empty view must become visible.
        AppConfig.userInfo.uid = "1002";
        final VoucherMainActivity activity = Robolectric.buildActivity(VoucherMainActivity.class).setup().get();
        assertTrue(waitFor(() -> activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void leavingTheLoginScreenWithoutSigningInOpensItNoMore() {
        ActivityController<VoucherMainActivity> controller = Robolectric.buildActivity(VoucherMainActivity.class).setup();
        VoucherMainActivity activity = controller.get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Pausing before the cancelled result and resuming after it follows the order Android uses
        // when a screen returns. Any sign-in check run on resume therefore gets its chance, and
        // the null below shows it opens no second login.
        controller.pause();
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
