/*
 * Receives Firebase Cloud Messaging pushes, optionally shows them as a local notification through
 * UnityMainActivity, and forwards every data payload as JSON to a Unity game object. getToken
 * fetches the registration token asynchronously and hands it to the same game object. Both paths
 * share the static messageGameObject name and post to Unity on the UI thread of
 * UnityPlayer.currentActivity. Nothing is delivered while no Unity activity exists.
 */
package com.zallato.firebaseapp;

import android.util.Log;

import com.zallato.unityapp.UnityMainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class UnityMessagingService extends FirebaseMessagingService {
    private static final String TAG = UnityMessagingService.class.getSimpleName();

    /**
     * Defaults to "EventSystem". Each Runnable reads this field only when it runs, so a
     * setMessageGameObject call also redirects sends that are already queued.
     */
    private static String messageGameObject = "EventSystem";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Message from: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        Map<String, String> payloadMap = remoteMessage.getData();
        int ttl = remoteMessage.getTtl();
        // A notification is built only when the data map carries one of these two title keys. Any
        // exception from building it is printed and swallowed, so the Unity forward below still
        // runs.
        if (payloadMap.containsKey("content_title") || payloadMap.containsKey("title-loc-key")) {
            try {
                UnityMainActivity.sendNotification(getApplicationContext(), payloadMap, ttl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            // The whole data map becomes one JSON object, for example {"content_title":"Hi"}. An
            // empty map yields "{}" and is still forwarded.
            final String json = new Gson().toJson(payloadMap);

            // With no current Unity activity the payload is dropped, not queued for later.
            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayer.UnitySendMessage(messageGameObject, "OnFirebaseMessageReceived", json);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void getToken() {
        // Runs on every call, before the asynchronous token fetch starts.
        UnityMainActivity.createNotificationChannel();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure only a warning is logged, and Unity gets no callback at all.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        final String token = task.getResult();


                        // As in onMessageReceived, the token is lost if no Unity activity is
                        // current when the fetch completes.
                        if (UnityPlayer.currentActivity != null) {
                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        UnityPlayer.UnitySendMessage(messageGameObject, "OnFirebaseTokenRestored", token);
                                }
                            });
                        }
                    }
                });

    }

    public static void setMessageGameObject(String gameObject) {
        messageGameObject = gameObject;
    }
}
