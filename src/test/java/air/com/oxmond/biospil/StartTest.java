/*
 * Drives the app's launcher path in Robolectric and gives the other test classes their helpers,
 * which they import statically. launchIntent asks the package manager for the app's launcher
 * intent. launch turns that intent's component class name into an Activity class and runs it
 * through to resumed. sentToUnity reads back the UnitySendMessage calls that UnityPlayer logs
 * under the tag Unity. The one test checks that the launcher resolves to BiospilActivity and that
 * a UnityPlayer is built from it.
 */
package air.com.oxmond.biospil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The launcher opens the launch activity, which creates and shows the Unity player. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the package's launch activity through to resumed, as a launcher does. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // The intent must name an explicit component, since getComponent gives null otherwise;
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    public static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    /** What reached Unity: "object method argument" for each UnitySendMessage, from the stand-in's log. */
    public static List<String> sentToUnity() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Other player log lines, such as lifecycle calls and the command line, are skipped,
            // and the prefix is cut so each entry reads like "EventSystem OnDeeplink uri".
            if (item.msg.startsWith("UnitySendMessage ")) {
                sent.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return sent;
    }

    @Test
    public void launcherStartsThePlayer() throws Exception {
        Intent intent = launchIntent().putExtra("unity", "-force-gles");
        Activity activity = launch(intent).get();

        assertEquals(BiospilActivity.class, activity.getClass());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // UnityPlayer's constructor stores the activity it is given in currentActivity, so this
        // proves the player was built with this launch activity.
        assertSame(UnityPlayer.currentActivity, activity);
        assertEquals(UnityPlayer.class, content.getChildAt(0).getClass());
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
    }
}
