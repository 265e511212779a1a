/*
 * Tests UnityMessagingService with pushes fed to handleIntent under the receive action that Google
 * Play services uses, and with a token request that the test expects to fail. Results are read
 * from the notification manager's shadow and from sentToUnity. The message game object is static
 * state that would carry over between tests, so the After method resets it.
 */
package com.zallato.firebaseapp;

import static air.com.oxmond.biospil.StartTest.launch;
import static air.com.oxmond.biospil.StartTest.launchIntent;
import static air.com.oxmond.biospil.StartTest.sentToUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** Push messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class UnityMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        // EventSystem is the starting name that the assertions in each test rely on.
        UnityMessagingService.setMessageGameObject("EventSystem");
    }

    /** A push as Google Play services hands it to the app's messaging service. */
    private static Intent push(String key, String value) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, value);
    }

    @Test
    public void titledPushesShowANotificationAndEveryPushReachesUnity() throws Exception {
        launch(launchIntent());
        UnityMessagingService service = Robolectric.setupService(UnityMessagingService.class);

        service.handleIntent(push("content_title", "Tonight"));
        // Changed between the two pushes, so the first message goes to EventSystem and the second
        // to Messages; the target is read when each message is sent.
        UnityMessagingService.setMessageGameObject("Messages");
        service.handleIntent(push("movie", "8"));
        // Runs any work posted to the main looper before the checks read the results.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Only the push that has content_title shows a notification, while both pushes reach Unity
        // as JSON of their data.
        assertEquals(1, shown.size());
        assertEquals("Tonight", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(List.of("EventSystem OnFirebaseMessageReceived {\"content_title\":\"Tonight\"}",
                "Messages OnFirebaseMessageReceived {\"movie\":\"8\"}"), sentToUnity());
    }

    @Test
    public void failedTokenFetchIsLoggedAndSendsNothing() throws Exception {
        launch(launchIntent());
        FirebaseApp.initializeApp(app);

        UnityMessagingService.getToken();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals("default_topic", notifications.getNotificationChannels().get(0).getId());
        boolean failed = false;
        // Polls up to 100 rounds of 50 ms, about five seconds, because the token result arrives
        // asynchronously. Each round idles the main looper and scans the service's log tag for the
        // failure line.
        for (int i = 0; i < 100 && !failed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityMessagingService")) {
                failed |= item.msg.equals("Fetching FCM registration token failed");
            }
        }
        assertTrue(failed);
        assertTrue(sentToUnity().isEmpty());
    }
}
