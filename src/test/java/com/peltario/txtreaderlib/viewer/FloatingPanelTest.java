/*
 * Puts a FloatingPanel as an activity's content and shows a two-button toolbar on it. It then
 * moves the anchor so the selection runs from above the panel to far below it, and checks that the
 * toolbar still lies fully inside the panel.
 */
package com.peltario.txtreaderlib.viewer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The floating panel that shows the text toolbar by a selection. */
@RunWith(RobolectricTestRunner.class)
public class FloatingPanelTest {

    @Test
    public void aSelectionPastBothEdgesKeepsTheToolbarOnThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingPanel panel = new FloatingPanel(activity);
        activity.setContentView(panel);
        // Running the main looper lets the layout pass finish, so getHeight below gives the
        // laid-out height rather than 0.
        ShadowLooper.idleMainLooper();
        int h = panel.getHeight();
        panel.showToolbar(0, FloatingPanel.ANCHOR_TOP, new int[] {android.R.string.copy, android.R.string.selectAll},
                new int[] {1, 2}, null, null);

        // the selection starts just above the panel and ends far below it
        panel.updateAnchor(-10, 3 * h);
        // The looper runs again so the panel lays the toolbar out for the new anchor before its
        // place is read.
        ShadowLooper.idleMainLooper();

        View toolbar = panel.currentView;
        int[] panelAt = new int[2];
        int[] toolbarAt = new int[2];
        panel.getLocationInWindow(panelAt);
        toolbar.getLocationInWindow(toolbarAt);
        // Both positions are in window coordinates, so their difference is the toolbar's offset
        // inside the panel wherever the panel sits.
        int top = toolbarAt[1] - panelAt[1];
        // Requiring h > 0 keeps the check from passing on a panel that was never laid out, where a
        // 0-high toolbar at 0 would fit a 0-high panel.
        assertTrue("toolbar at " + top + " of a panel " + h + " high", h > 0 && top >= 0 && top + toolbar.getHeight() <= h);
    }
}
