/*
 * Signs in as uid 1001, opens the recharge screen and waits until its list adapter holds three
 * offers, then taps the price of the first one. The case expects the vip_pay_fail toast, the first
 * stored order with status "1" and the user's gold still at "0".
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Topping up the balance: the offers are listed and a top-up stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends AccountServerTest {

    @Test
    public void listsTheOffersAndLeavesATopUpUnpaid() throws Exception {
        AppConfig.userInfo.uid = "1001";
        final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        final ListView offers = (ListView) activity.findViewById(R.id.listView);
        assertTrue(waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getCount() == 3));

        // The first row is built straight from the adapter, with no parent layout pass, so its
        // price button can be clicked directly.
        View first = offers.getAdapter().getView(0, null, offers);
        first.findViewById(R.id.price).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.vip_pay_fail).equals(ShadowToast.getTextOfLatestToast())));
        // Data is the stub server's store; its first "orders" row is the order created by the tap.
        assertEquals("1", Data.text(Data.get().list("orders").get(0).getAsJsonObject(), "status"));
        assertEquals("0", Data.text(Data.get().find("users", "uid", "1001"), "gold"));
    }
}
