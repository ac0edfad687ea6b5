/*
 * Tests the recommend screen: after its sections load, a small cover in the first section's
 * big-cover block opens the detail of the comic stored in its tag. A sign-in gifts response, fed
 * straight to handleSkusResponse, must show its gift amount and validity in a dialog.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BookStoreActivityTest extends ShopServerTestBase {

	@Test
	public void theRecommendSectionsLoadAndACoverOpensItsComic() throws Exception {
		BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recommend_recyclerview);
		// the top entries, then per section its title row, its comics and for the first one the change bar
		waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 2);

		// row 2 is the first section's big cover block (style 5)
		View bigCover = list.getChildAt(2).findViewById(R.id.rmTypeView5_bigCoverImg);
		View firstCover = list.getChildAt(2).findViewById(R.id.rmTypeView5_smailCoverImg1);
		BookShopBannerBean target = (BookShopBannerBean) firstCover.getTag();
		firstCover.performClick();
		// Pending main-looper work is run so any posted start is recorded before the started
		// intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(target.targetargument, started.getStringExtra("bigBookId"));
	}

	@Test
	public void theSignInDialogShowsTheGiftAndItsDays() {
		BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		activity.handleSkusResponse("{\"code\":\"200\",\"info\":{\"skus\":[{\"calcquantity\":\"5\",\"days\":\"1\",\"skutype\":\"2\"},"
				+ "{\"calcquantity\":\"3\",\"days\":\"2\",\"skutype\":\"4\"}]}}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Gift: 5", ((TextView) dialog.findViewById(R.id.signInNew_gift)).getText().toString());
		// Both texts come from the first sku, quantity 5 and 1 day, not from the second's 3 and 2.
		assertEquals("Valid 1 days", ((TextView) dialog.findViewById(R.id.signInNew_validDate)).getText().toString());
	}
}
