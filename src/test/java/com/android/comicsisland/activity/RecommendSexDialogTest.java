/*
 * Taps the sex button on the book store and expects a RecommendSexDialog to open. It draws the
 * dialog's animated picture once and runs the main looper. It then expects the dialog closed and
 * the button's drawable to come from ic_nv.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;

import com.android.comicsisland.view.RecommendSexDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RecommendSexDialogTest extends ShopServerTestBase {

	@Test
	public void theSexDialogPlaysOnceThenTheShopSwitchesToGirls() throws Exception {
		BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		ImageView sexButton = (ImageView) activity.findViewById(R.id.img_sex);

		sexButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(RecommendSexDialog.class, dialog.getClass());
		// the change picture is drawn until its one play ends
		dialog.findViewById(R.id.commend_loadGif).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// Running the main looper's pending tasks lets the work queued during the draw finish
		// before the dialog and the icon are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		// getCreatedFromResId reports which drawable resource the button now shows.
		assertEquals(R.drawable.ic_nv, shadowOf(sexButton.getDrawable()).getCreatedFromResId());
	}
}
