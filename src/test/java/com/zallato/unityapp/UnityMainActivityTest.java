/*
 * Tests how UnityMainActivity handles launch and new intents, how it passes lifecycle and input
 * calls to UnityPlayer, and its static helpers. What reaches the player is read from the Unity log
 * tag and from sentToUnity, and badge changes from broadcasts recorded by the application's
 * shadow. The deeplink game object, the result handler and the foreground flag are static, so the
 * After method resets each of them. NotificationTest reuses registerBadgeReceiver and badgeCounts.
 */
package com.zallato.unityapp;

import static air.com.oxmond.biospil.StartTest.launch;
import static air.com.oxmond.biospil.StartTest.launchIntent;
import static air.com.oxmond.biospil.StartTest.sentToUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the activity does with intents, lifecycle, input and its static helpers. */
@RunWith(RobolectricTestRunner.class)
public class UnityMainActivityTest {

    @After
    public void resetStatics() {
        // Static fields outlive a test in the same JVM, so each one is put back to the value the
        // tests start from.
        UnityMainActivity.setDeepLinkGameObject("EventSystem");
        UnityMainActivity.activityResultHandler = null;
        UnityMainActivity.isInForeground = true;
    }

    /** The launcher's part: a receiver for the badge broadcast, as a launcher that shows badges has. */
    static void registerBadgeReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcherReceiver = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // addReceiverIfNotPresent keeps repeated calls from adding the same receiver twice.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcherReceiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcherReceiver,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    static List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                // -1 marks a broadcast that has no badge_count extra, so such a broadcast still
                // shows in the list.
                counts.add(sent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    @Test
    public void badgeExtraSetsOrClearsTheBadgeAndNoExtrasLeaveIt() throws Exception {
        registerBadgeReceiver();
        // Launching with badge 4 sends 4. A new intent with other extras but no badge sends 0. A
        // new intent with no extras at all sends nothing, which gives [4, 0].
        ActivityController<? extends Activity> controller = launch(launchIntent().putExtra("badge", 4));
        controller.newIntent(new Intent().putExtra("other", "x"));
        controller.newIntent(new Intent());

        assertEquals(List.of(4, 0), badgeCounts());
    }

    @Test
    public void viewIntentsSendTheirDeeplinkToUnity() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("air.com.oxmond.biospil://movie/7"));
        view.setComponent(launchIntent().getComponent());
        ActivityController<? extends Activity> controller = launch(view);

        UnityMainActivity.setDeepLinkGameObject("Router");
        // The https link goes to the newly set game object Router; the VIEW intent that has no
        // data sends nothing.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));

        assertEquals(List.of("EventSystem OnDeeplink air.com.oxmond.biospil://movie/7",
                "Router OnDeeplink https://example.com/a"), sentToUnity());
    }

    @Test
    public void lifecycleAndInputReachThePlayer() throws Exception {
        ActivityController<? extends Activity> controller = launch(launchIntent());
        UnityMainActivity activity = (UnityMainActivity) controller.get();
        // Clears the log lines from launching, so only the calls below are compared.
        ShadowLog.clear();

        controller.pause();
        assertFalse(UnityMainActivity.isInForeground);
        controller.resume().windowFocusChanged(true).configurationChange(new Configuration());
        assertTrue(UnityMainActivity.isInForeground);
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // These three memory callbacks account for just two lowMemory entries in the expected
        // list.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(0, "text", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The two key presses, the text key event, the touch and the hover each become one
        // injectEvent, five in all.
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // pause, stop and destroy give pause and destroy in the list; stop adds no entry.
        controller.pause().stop().destroy();

        List<String> reached = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Keeps only the first word of each line, the player method's name, because the rest
            // holds object strings that differ between runs.
            reached.add(item.msg.split(" ")[0]);
        }
        assertEquals(List.of("pause", "resume", "windowFocusChanged", "configurationChanged", "lowMemory",
                "lowMemory", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent",
                "pause", "destroy"), reached);

        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.onUnityPlayerQuitted();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void staticHelpersForUnity() throws Exception {
        UnityMainActivity activity = (UnityMainActivity) launch(launchIntent()).get();

        // Called from a second thread, the way Unity calls it, and the main looper is idled before
        // the toast text is read.
        Thread unityThread = new Thread(() -> UnityMainActivity.showToast("Saved"));
        unityThread.start();
        unityThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // With no 64-bit ABIs isAarch32 gives true; listing arm64-v8a makes it false.
        ShadowBuild.setSupported64BitAbis(new String[0]);
        assertTrue(UnityMainActivity.isAarch32());
        ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        assertFalse(UnityMainActivity.isAarch32());

        List<String> results = new ArrayList<>();
        UnityMainActivity.activityResultHandler = (requestCode, resultCode, data) ->
                results.add(requestCode + " " + resultCode + " " + data.getStringExtra("picked"));
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 9);
        // The static handler receives request code 9, RESULT_OK (which is -1) and the picked
        // extra.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked", "photo"));
        assertEquals(List.of("9 -1 photo"), results);
    }
}
