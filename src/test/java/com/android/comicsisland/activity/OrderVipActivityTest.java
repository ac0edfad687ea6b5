/*
 * Exercises the VIP order screen for signed-in user 1001. Both tests wait for three products, then
 * tap pay and inspect the orders and users lists in the server data. The second test first moves
 * the default flag to the second product, then checks which card is lit, the price shown, the
 * product ordered, and the change after another card is tapped. cardBackground forces a measure
 * and layout so the rows exist before it reads a row's background resource.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
        // Products load from the server in the background, so the list is used only once its
        // adapter reports all three.
        assertTrue(waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3));

        // let a frame pass so that the list lays out its rows (the first row is the chosen product)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With no real payment able to complete, the flow ends on the pay-fail toast, which is
        // what the wait watches for.
        activity.findViewById(R.id.click_pay).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.vip_pay_fail).equals(ShadowToast.getTextOfLatestToast())));
        // The first stored order must carry the unpaid status, and the user's isvip flag must
        // still be 0.
        assertEquals(AccountOrders.UNPAID, Data.text(Data.get().list("orders").get(0).getAsJsonObject(), "status"));
        assertEquals("0", Data.text(Data.get().find("users", "uid", "1001"), "isvip"));
    }

    @Test
    public void aDefaultProductAfterTheFirstIsTheOneLitPricedAndOrdered() throws Exception {
        // Clearing the flag on the first product and setting it on the second proves the screen
        // picks the flagged product, not simply row 0.
        Data.get().list("products").get(0).getAsJsonObject().addProperty("DefaultProduct", "0");
        Data.get().list("products").get(1).getAsJsonObject().addProperty("DefaultProduct", "1");
        final OrderVipActivity activity = Robolectric.buildActivity(OrderVipActivity.class).setup().get();
        final RecyclerView products = (RecyclerView) activity.findViewById(R.id.productRecyclerView);
        assertTrue(waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // As asserted here, img_card1 is the plain card and img_card22 the lit one: row 0 is plain
        // and row 1, the default, is lit.
        assertEquals(R.drawable.img_card1, cardBackground(products, 0));
        assertEquals(R.drawable.img_card22, cardBackground(products, 1));
        // The amount due is the default (second) product's price, 40, and the order placed below
        // names that product, 802.
        assertEquals("40", ((TextView) activity.findViewById(R.id.need_pay)).getText().toString());
        activity.findViewById(R.id.click_pay).performClick();
        assertTrue(waitFor(() -> Data.get().list("orders").size() == 1));
        assertEquals("802", Data.text(Data.get().list("orders").get(0).getAsJsonObject(), "productid"));

        // once another card is tapped, the default card is no longer lit (the cards are laid out before the tap)
        cardBackground(products, 0);
        // Taps row 0's click area; the cards were laid out just before by cardBackground, so
        // getChildAt(0) exists.
        products.getChildAt(0).findViewById(R.id.ff_item_click).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 1 has turned back to the plain card, and the amount due is now row 0's price, 15.
        assertEquals(R.drawable.img_card1, cardBackground(products, 1));
        assertEquals("15", ((TextView) activity.findViewById(R.id.need_pay)).getText().toString());
    }

    /**
     * Measures the list at exactly 1000x2000 and lays it out so that RecyclerView attaches its row
     * views, then reads, through the drawable's shadow, the resource id the row's background was
     * made from. getChildAt indexes attached children, so it matches the adapter position only
     * while every row fits and the list is unscrolled.
     */
    private static int cardBackground(RecyclerView products, int position) {
        products.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 1000, 2000);
        return shadowOf(products.getChildAt(position).findViewById(R.id.ll_bg_select).getBackground()).getCreatedFromResId();
    }

    /** The status the stand-in server gives an order that was never paid. */
    private static final class AccountOrders {
        /**
         * The status value the order in the server data must hold after a purchase that was not
         * paid.
         */
        static final String UNPAID = "1";
    }
}
