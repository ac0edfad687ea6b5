package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch as a user goes: the splash, the help pages and
 * their last button, the main tabs' bar, and each tab's screen (shown in the tab's frame above the bar, as the
 * tab host shows it) and the screen that a touch on it opens. On each screen every control and text that shows must have a size, lie on the screen
 * (lists and scrollers may hold more) and be the view that a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

    /**
     * On each tab in the bar's order, the control, or the list or row whose first item, a user touches to go to another screen
     * (the bookrack's books and buttons open other tabs).
     */
    private static final String[] WAYS_IN = {null, "gv_select", "hot_layout1", "btn_center"};

    private StubServer server;
    private final List<String> faults = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void everyControlOnTheWayInShowsOnThePhoneAndTakesItsTouch() throws Exception {
        Activity splash = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        check(splash);
        Activity help = open(shadowOf(splash).getNextStartedActivity());
        check(help);
        ViewPager pages = help.findViewById(id(help, "viewpager"));
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        settle();
        touch(help, pages.findViewById(id(help, "enter")));
        TabActivity tabs = (TabActivity) open(shadowOf(help).getNextStartedActivity());
        check(tabs);

        RadioGroup bar = tabs.findViewById(id(tabs, "main_radiogroup"));
        View tabFrame = tabs.findViewById(android.R.id.tabcontent);
        for (int i = 0; i < bar.getChildCount(); i++) {
            touch(tabs, bar.getChildAt(i));
            assertEquals(bar.getChildAt(i).getId(), bar.getCheckedRadioButtonId());
            Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
            RuntimeEnvironment.setQualifiers("h" + tabFrame.getHeight() + "dp");
            Activity tab = open(content);
            check(tab);
            RuntimeEnvironment.setQualifiers("h740dp");
            if (WAYS_IN[i] != null) {
                View way = tab.findViewById(id(tab, WAYS_IN[i]));
                View first = way instanceof AbsListView || !way.isClickable() ? ((ViewGroup) way).getChildAt(0) : way;
                touch(tab, first);
                Intent next = shadowOf(tab).getNextStartedActivity();
                if (next == null) {
                    faults.add(tab.getClass().getSimpleName() + ": a touch on " + name(first) + " opened no screen");
                } else {
                    check(open(next));
                }
            }
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private Activity open(Intent intent) throws Exception {
        // the shown screen has the window's focus, as on a device (lists take a tap only then)
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
        settle();
        return activity;
    }

    /** Lets timers run and the server's answers come back (they answer on other threads). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(80);
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * A finger's tap at the view's centre, after checking that the view has a size and its centre is on the screen
     * (whether a touch there reaches a control is checked with the rest of its screen, and a way in must open one).
     */
    private void touch(Activity activity, View view) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        String where = activity.getClass().getSimpleName() + " " + name(view);
        assertTrue(where + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(where + " is off the screen", x < root.getWidth() && y < root.getHeight());
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Every control and text of the screen that shows: a size, a place on the screen, and a touch that reaches it. */
    private void check(Activity activity) {
        View root = activity.getWindow().getDecorView();
        check(activity.getClass().getSimpleName(), root, root, false);
    }

    private void check(String screen, View root, View view, boolean scrolling) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view.isClickable() && view.getId() != View.NO_ID;
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int right = at[0] + view.getWidth();
        int bottom = at[1] + view.getHeight();
        boolean onScreen = at[0] >= 0 && at[1] >= 0 && right <= root.getWidth() && bottom <= root.getHeight();
        if (control || text) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(screen + ": " + name(view) + " is 0 px");
            } else if (!scrolling && !onScreen) {
                faults.add(screen + ": " + name(view) + " lies off the screen at [" + at[0] + "," + at[1] + "-" + right + "," + bottom + "]");
            } else if (control && onScreen) {
                View reached = target(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                if (reached != view && !within(reached, view)) {
                    faults.add(screen + ": a touch on " + name(view) + " reaches " + (reached == null ? "nothing" : name(reached)));
                }
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolling || view instanceof AbsListView || view instanceof ScrollView
                    || view instanceof HorizontalScrollView || view instanceof ViewPager
                    || view.getClass().getName().contains("RecyclerView");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(screen, root, ((ViewGroup) view).getChildAt(i), scrolls);
            }
        }
    }

    /** The view that a touch at (x, y) goes to: the topmost shown view there that takes touches, as dispatch goes. */
    private static View target(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = target(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        for (Object parent = view == null ? null : view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException unnamed) {
            // an id that code made
        }
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id)
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
