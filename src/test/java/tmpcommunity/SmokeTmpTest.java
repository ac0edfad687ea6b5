package tmpcommunity;

import android.app.Activity;
import android.content.Intent;

import com.android.comicsisland.activity.CoreServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest extends CoreServerTest {
    @Test
    public void openAll() throws Exception {
        String[] names = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/cmty/smoke-names.txt"))).trim().split(",");
        for (String name : names) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.android.comicsisland.activity." + name);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                        .putExtra("topicid", "401").putExtra("id", "501").putExtra("", "501").putExtra("keyword", "画")
                        .putExtra("topicName", "x").putExtra("title", "t").putExtra("communityid", "2");
                Robolectric.buildActivity(type, intent).setup();
                waitFor(() -> false);
                System.out.println("SMOKE OK " + name);
            } catch (Throwable failure) {
                StackTraceElement at = null;
                for (StackTraceElement e : failure.getStackTrace()) {
                    if (e.getClassName().startsWith("com.android.comicsisland")) { at = e; break; }
                }
                System.out.println("SMOKE FAIL " + name + ": " + failure + " at " + at);
            }
        }
    }
}
