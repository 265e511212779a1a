/*
 * Broadcast receiver that posts a Notification object already built by the sender and carried in
 * the intent extras. It is shown under the integer id stored at NOTIFICATION_ID.
 */
package com.zallato.unityapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyNotificationPublisher extends BroadcastReceiver {
    private static final String TAG = MyNotificationPublisher.class.getSimpleName();
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id falls back to 0. Posting again with the same id replaces the notification
        // already shown under it.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        // The NOTIFICATION extra must be present, because it is dereferenced here before notify.
        Log.i(TAG, "MyNotificationPublisher.onReceive notification=" + notification.toString());

        notificationManager.notify(id, notification);
    }
}
