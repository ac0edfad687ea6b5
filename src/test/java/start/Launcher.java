package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start: does the host's part and no more. It starts the stand-in server, has Robolectric build the
 * manifest's launcher activity with the app's Application class, allows the permissions the app asks for, lets
 * the app go on screen by screen to the main screen (on a first run a user pages through the help pages and taps
 * their last button), and prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0).useAsProxy();
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // the user allows what the app asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                    .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            for (int screen = 0; intent != null && screen < 6; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle();
                print(activity);
                if (activity instanceof TabActivity) {
                    showCurrentTab((TabActivity) activity);
                }
                intent = nextScreen(activity);
                if (intent == null) {
                    intent = tapThroughHelpPages(activity);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Robolectric runs no activity inside a TabActivity's tabs: it keeps each tab's intent. The host builds the
     * current tab's activity from it, as Android would inside the tab, and prints it.
     */
    private static void showCurrentTab(TabActivity tabs) throws Exception {
        TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
        Intent tab = spec == null ? null : shadowOf(spec).getContentAsIntent();
        if (tab != null && tab.getComponent() != null) {
            Activity content = Robolectric.buildActivity(
                    Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
            settle();
            print(content);
        }
    }

    /** Lets the screen's timers run and its requests to the server come back (they answer on other threads). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    /** The next screen of this app that the activity started, passing over other intents (a browser, a share). */
    private static Intent nextScreen(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(activity.getPackageName())));
        return intent;
    }

    /** On the help pages, pages to the last one and taps its button, as a user would. */
    private static Intent tapThroughHelpPages(Activity activity) {
        View pager = activity.findViewById(activity.getResources().getIdentifier("viewpager", "id", activity.getPackageName()));
        if (!(pager instanceof ViewPager) || ((ViewPager) pager).getAdapter() == null) {
            return null;
        }
        ViewPager pages = (ViewPager) pager;
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = pages.findViewById(activity.getResources().getIdentifier("enter", "id", activity.getPackageName()));
        if (enter == null) {
            return null;
        }
        enter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextScreen(activity);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
