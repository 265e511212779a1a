/*
 * Tests UnityMainActivity's notification code: the channel, sendNotification from data maps,
 * delayed posting through AlarmManager, and the lookups done by LocalizeString. Images come from a
 * local HttpServer on a port the OS picks; the server is started only by imageUrl and stopped in
 * the After method. Posted notifications are read from the notification manager's shadow, badge
 * broadcasts through UnityMainActivityTest's helpers, and Unity messages through sentToUnity.
 */
package com.zallato.unityapp;

import static air.com.oxmond.biospil.StartTest.launch;
import static air.com.oxmond.biospil.StartTest.launchIntent;
import static air.com.oxmond.biospil.StartTest.sentToUnity;
import static com.zallato.unityapp.UnityMainActivityTest.badgeCounts;
import static com.zallato.unityapp.UnityMainActivityTest.registerBadgeReceiver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import air.com.oxmond.biospil.BiospilActivity;

/** The notification channel, notifications from a data map, delayed ones, and localised text. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        // Null when the test never asked for an image URL; stop(0) closes the server without
        // waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private List<Notification> posted() {
        return notifications().getAllNotifications();
    }

    /** Serves the launch activity's icon as a PNG on this machine. */
    private String imageUrl() throws Exception {
        byte[] png;
        // Uses the icon's own bytes, so the large icon and the big picture decode from a real
        // image.
        try (InputStream in = app.getResources().openRawResource(com.zallato.cinemagame.appresources.R.drawable.ic_stat_biospil)) {
            png = in.readAllBytes();
        }
        // Port 0 lets the OS choose a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/poster.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/poster.png";
    }

    @Test
    public void channelIsCreatedOnce() throws Exception {
        launch(launchIntent());
        // Called twice, yet only one channel is listed: the second call adds nothing.
        UnityMainActivity.createNotificationChannel();
        UnityMainActivity.createNotificationChannel();

        List<android.app.NotificationChannel> channels = notifications().getNotificationChannels();
        assertEquals(1, channels.size());
        assertEquals("default_topic", channels.get(0).getId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels.get(0).getImportance());
    }

    @Test
    public void plainNotificationOpensItsDeeplinkAndPayloadInUnity() throws Exception {
        registerBadgeReceiver();
        Map<String, String> data = new HashMap<>();
        data.put("content_title", "Tonight");
        // The assertion below expects the link tags and the word between them removed, which
        // leaves "A new movie".
        data.put("content_text", "A new <link=\"quiz\">quiz</link>movie");
        data.put("ticker", "New movie");
        data.put("deeplink", "movie/3");
        String poster = imageUrl();
        data.put("attachment", poster);
        data.put("large_icon", poster);
        data.put("badge", "2");
        // The timeout of 60000 ms asserted below shows that the 60 is taken as seconds.
        UnityMainActivity.sendNotification(app, data, 60);

        Notification shown = posted().get(0);
        assertEquals("Tonight", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new movie", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("New movie", shown.tickerText);
        assertEquals(60000, shown.getTimeoutAfter());
        assertEquals("default_topic", shown.getChannelId());
        assertEquals(com.zallato.cinemagame.appresources.R.drawable.ic_stat_biospil, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        // The badge value "2" arrives as a single broadcast with count 2, which needs the receiver
        // registered at the top of the test.
        assertEquals(List.of(2), badgeCounts());

        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("air.com.oxmond.biospil://movie/3", opened.getDataString());
        // The saved intent has data but no component, so it is resolved through the package
        // manager to an activity that launch can build.
        opened.setComponent(app.getPackageManager().resolveActivity(opened, 0).getComponentInfo().getComponentName());
        launch(opened);
        String payload = opened.getStringExtra("push_payload");
        assertTrue(payload.contains("\"deeplink\":\"movie/3\""));
        // The deeplink is sent before the payload, and both go to the default game object,
        // EventSystem.
        assertEquals(List.of("EventSystem OnDeeplink air.com.oxmond.biospil://movie/3",
                "EventSystem OnNotificationOpened " + payload), sentToUnity());
    }

    @Test
    public void titleOnlyNotificationShowsWhenItsImageCannotBeFetched() throws Exception {
        int closedPort;
        // Binding port 0 and closing it at once yields a port that nothing listens on, so the
        // image fetch is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Map<String, String> data = new HashMap<>();
        data.put("content_title", "Tonight");
        data.put("attachment", "http://127.0.0.1:" + closedPort + "/poster.png");
        UnityMainActivity.sendNotification(app, data, 0);
        UnityMainActivity.sendNotification(app, Map.of("content_title", "Tomorrow"), 0);

        Notification shown = posted().get(0);
        assertEquals("Tonight", shown.extras.getString(Notification.EXTRA_TEXT));
        // No template means BigPictureStyle was not applied after the failed download, and a delay
        // of 0 leaves no timeout.
        assertNull(shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(0, shown.getTimeoutAfter());
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BiospilActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("push_payload").contains("Tonight"));
    }

    @Test
    public void localisedNotificationFormatsPluralsAndArgs() {
        Map<String, String> data = new HashMap<>();
        data.put("title-loc-key", "PriceExpiryWarning_Header");
        data.put("title-loc-args", "3");
        data.put("loc-key", "SupportAFriend_InvitationBody");
        // Arguments are split on ';', while "%3B" inside an argument becomes a literal ';', which
        // gives "Oslo; Bergen" as one argument.
        data.put("loc-args", "Anna;Oslo%3B Bergen");
        UnityMainActivity.sendNotification(app, data, 0);

        Notification shown = posted().get(0);
        assertEquals("Your prize expires in 3 days", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Anna asks for your support in Oslo; Bergen.", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void delayedNotificationIsPostedWhenItsAlarmFires() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("content_title", "Later");
        data.put("delay", "60");
        data.put("vardelay", "30");
        // Read before scheduling so the trigger can be bounded: a delay of 60 plus a vardelay of
        // up to 30 puts it between now+60000 and now+90000 ms.
        long now = SystemClock.elapsedRealtime();
        UnityMainActivity.sendNotification(app, data, 0);
        UnityMainActivity.sendNotification(app, Map.of("content_title", "Later still", "delay", "70"), 0);
        // Both maps carry a delay, so neither is posted yet; each schedules an alarm instead.
        assertTrue(posted().isEmpty());

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime < now + 90000);
        // Sending each alarm's PendingIntent by hand stands for the alarm time passing, and the
        // looper idle then lets the work it starts post the notifications.
        alarm.operation.send();
        alarms.get(1).operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, posted().size());
        assertEquals("Later", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Later still", posted().get(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void localizeStringLooksUpPluralsThenStringsThenGivesTheKey() throws Exception {
        UnityMainActivity activity = (UnityMainActivity) launch(launchIntent()).get();

        // Count 1 picks the singular form and 50 the plural.
        assertEquals("You earned 1 credit with your Cinecard.", activity.LocalizeString("Cinecard_RewardCreditsBody", "1"));
        assertEquals("You earned 50 credits for watching the ad.", activity.LocalizeString("CineAd_RewardCreditsBody", "50"));
        // A null count falls through to the plain string resource.
        assertEquals("Cinecard canceled", activity.LocalizeString("Cinecard_CanceledHeader", null));
        assertEquals("RateMovie_ReceiptHeader", activity.LocalizeString("RateMovie_ReceiptHeader", "many"));
        assertEquals("NoSuchKey", activity.LocalizeString("NoSuchKey", "1"));
        assertNull(activity.LocalizeString("null", "1"));
    }

    @Test
    public void appResourcesHaveTheIdsThatTheCommittedRHolds() throws Exception {
        Resources resources = app.getResources();
        int found = 0;
        // Each nested class of the committed R, such as drawable or string, is checked field by
        // field against the id the runtime gives for that name and type.
        for (Class<?> type : com.zallato.cinemagame.appresources.R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                assertEquals(field.getName(), field.getInt(null),
                        resources.getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName()));
                assertFalse(resources.getResourceEntryName(field.getInt(null)).isEmpty());
                found++;
            }
        }
        // Pins the number of ids, so adding or removing a resource without updating R fails here.
        assertEquals(48, found);
    }
}
