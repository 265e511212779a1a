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

/** Job 1: the launcher opens the launch activity, which creates and shows the Unity player. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the package's launch activity through to resumed, as a launcher does. */
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    @Test
    public void launcherStartsThePlayer() throws Exception {
        Intent intent = launchIntent().putExtra("unity", "-force-gles");
        Activity activity = launch(intent);

        assertEquals(BiospilActivity.class, activity.getClass());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(UnityPlayer.currentActivity, activity);
        assertEquals(UnityPlayer.class, content.getChildAt(0).getClass());
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
    }
}
