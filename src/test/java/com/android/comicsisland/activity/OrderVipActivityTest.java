package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.utils.AppConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;

/** Buying VIP on the VIP order screen: the products are listed and the payment stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OrderVipActivityTest extends AccountServerTest {

    @Before
    public void signedIn() {
        AppConfig.userInfo.uid = "1001";
    }

    @Test
    public void listsTheProductsAndLeavesAPurchaseUnpaid() throws Exception {
        final OrderVipActivity activity = Robolectric.buildActivity(OrderVipActivity.class).setup().get();
        final RecyclerView products = (RecyclerView) activity.findViewById(R.id.productRecyclerView);
        assertTrue(waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3));

        // let a frame pass so that the list lays out its rows (the first row is the chosen product)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.findViewById(R.id.click_pay).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.vip_pay_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(AccountOrders.UNPAID, Data.text(Data.get().list("orders").get(0).getAsJsonObject(), "status"));
        assertEquals("0", Data.text(Data.get().find("users", "uid", "1001"), "isvip"));
    }

    /** The status the stand-in server gives an order that was never paid. */
    private static final class AccountOrders {
        static final String UNPAID = "1";
    }
}
