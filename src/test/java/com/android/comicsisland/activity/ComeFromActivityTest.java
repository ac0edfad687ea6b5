/*
 * Checks the place-editing screen. It opens with the address extra in its text field and stays
 * open when the entry is only spaces. On a padded entry it finishes with RESULT_OK and the trimmed
 * text in the address extra.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComeFromActivityTest {

    @Test
    public void theGivenPlaceIsEditedAndReturnedButABlankOneIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComeFromActivity.class).putExtra("address", "北京");
        ComeFromActivity activity = Robolectric.buildActivity(ComeFromActivity.class, intent).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.et_comefrom);
        assertEquals("北京", edit.getText().toString());

        // Two spaces count as blank, so tapping ok must not finish the screen.
        edit.setText("  ");
        activity.findViewById(R.id.tv_ok).performClick();
        assertFalse(activity.isFinishing());

        // The returned address is expected without the surrounding spaces, so 上海 padded on both
        // sides comes back as 上海.
        edit.setText(" 上海 ");
        activity.findViewById(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("上海", shadowOf(activity).getResultIntent().getStringExtra("address"));
    }
}
