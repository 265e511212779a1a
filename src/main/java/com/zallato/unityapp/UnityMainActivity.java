/*
 * Hosts the Unity player in a full-screen activity, forwarding lifecycle, memory, configuration,
 * focus and input events to it, and turns incoming intents into badge updates and UnitySendMessage
 * calls to the object named by deepLinkGameObject. Static helpers build and post push
 * notifications. sendNotification picks a deeplink or launch intent and carries the whole data map
 * as JSON in the push_payload extra. It localizes text through string or plurals resources chosen
 * by the stored LCID preference, then either posts at once or schedules a broadcast to
 * MyNotificationPublisher through AlarmManager. When such a notification is tapped, onCreate or
 * onNewIntent feeds its intent back through handleNewIntent.
 */
package com.zallato.unityapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.leolin.shortcutbadger.ShortcutBadger;

public class UnityMainActivity extends Activity implements IUnityPlayerLifecycleEvents {

    /**
     * Callback stored in the static activityResultHandler; onActivityResult passes every result to
     * it after the framework call, with no filtering by request code.
     */
    public interface IActivityResultHandler
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Id of the one channel that sendNotification sets on API 26 and later, so
     * createNotificationChannel has to have registered it there.
     */
    private static final String CHANNEL_ID = "default_topic";
    /**
     * Base request code for notification content intents; adding the per-notification id keeps
     * each PendingIntent distinct, e.g. id 3 gives request code 1004.
     */
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    /**
     * Static, so one handler serves whichever instance is current; while it is null, results are
     * dropped after the framework call.
     */
    public static IActivityResultHandler activityResultHandler;

    private static final String TAG = UnityMainActivity.class.getSimpleName();


    /**
     * Sets the launcher badge from the integer "badge" extra, or clears it when the value is zero
     * or absent. An intent with no extras leaves the badge unchanged, and any exception from the
     * badge library is swallowed so intent handling goes on.
     */
    protected void updateBadge(Intent intent) {

        try
        {
            int badge = 0;
            Bundle extras = intent.getExtras();
            if( extras!=null ) {
                badge = extras.getInt("badge", 0);
                if(badge>0) {
                    ShortcutBadger.applyCount(this, badge);
                } else {
                    ShortcutBadger.removeCount(this);
                }
            }
        }
        catch( Exception ex )
        {
        }

    }

    /**
     * Hook for subclasses to rewrite the "unity" command-line extra; the base version returns it
     * unchanged, null included.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        // Window features have to be requested before setContentView, so this comes ahead of
        // adding the player view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The rewritten value is written back into the launch intent so it is already in place
        // when UnityPlayer is constructed below.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // The activity is both the context and the lifecycle listener, so onUnityPlayerUnloaded
        // and onUnityPlayerQuitted arrive in this class.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // A cold start from a notification or link is handled here; later ones arrive through
        // onNewIntent.
        handleNewIntent( getIntent() );
    }

    // Moves the task to the background instead of finishing the activity.
    @Override
    public void onUnityPlayerUnloaded() {
        Log.i(TAG, "onUnityPlayerUnloaded");

        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        Log.i(TAG, "onUnityPlayerQuitted");
        // Ends the whole process, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent action=" + intent.getAction() + " data=" + intent.getDataString());
        // Replaces the stored intent so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent);

        // The player receives the intent before the badge, deeplink and payload steps send it
        // messages.
        mUnityPlayer.newIntent(intent);
        handleNewIntent( intent );
    }

    /**
     * Shared by onCreate and onNewIntent: updates the badge, forwards an ACTION_VIEW link, then
     * forwards the push_payload JSON that sendNotification attached as an OnNotificationOpened
     * message.
     */
    protected void handleNewIntent( Intent intent )
    {
        Log.i(TAG, "handleNewIntent");
        updateBadge( intent );
        onDeeplink( intent );

        if( intent.hasExtra("push_payload") ){
            UnityPlayer.UnitySendMessage(deepLinkGameObject, "OnNotificationOpened", intent.getStringExtra("push_payload"));
        }
    }

    /**
     * Only ACTION_VIEW intents are forwarded; the URI string, preferring getData over
     * getDataString, goes to the OnDeeplink method of deepLinkGameObject.
     */
    protected void onDeeplink( Intent intent)
    {
        Log.i(TAG, "onDeeplink");
        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri uri = intent.getData();
            String deeplink = null;
            if (uri != null)
                deeplink = uri.toString();
            else
                deeplink = intent.getDataString();

            if( deeplink != null )
            {
                Log.d(TAG, "ACTION_VIEW " + deeplink);
                UnityPlayer.UnitySendMessage(deepLinkGameObject, "OnDeeplink", deeplink);
            }
            else
            {
                Log.d(TAG, "ACTION_VIEW deeplink is null");
            }
        }
    }

    // Pause Unity
    public static boolean isInForeground = true;

    @Override protected void onPause()
    {
        Log.i(TAG, "onPause");
        isInForeground = false;
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        Log.i(TAG, "onResume");
        isInForeground = true;
        super.onResume();
        mUnityPlayer.resume();
    }


    /**
     * This object receives deeplink and notification-opened messages. Change it with
     * setDeepLinkGameObject before those events arrive. Permission results go to
     * UnityPermissionManager.permissionGameObject.
     */
    protected static String deepLinkGameObject = "EventSystem";

    /**
     * Reacts only to request code 0, the code UnityPermissionManager.requestPermission uses, and
     * reports only the first permission and result, since that request holds a single permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult");
        if (grantResults.length == 0) {
            //request was cancelled
            Log.i(TAG, "Android permission request cancelled");
        } else if (requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "AndroidPermission " + permissions[0] + " granted");
                UnityPlayer.UnitySendMessage(UnityPermissionManager.permissionGameObject, "OnPermissionGranted", permissions[0]);
            } else {
                Log.i(TAG, "AndroidPermission " + permissions[0] + " denied");
                UnityPlayer.UnitySendMessage(UnityPermissionManager.permissionGameObject, "OnPermissionDenied", permissions[0]);
            }
        }
    }

    /**
     * Callable from any thread: the toast is posted to the UI thread of
     * UnityPlayer.currentActivity, which must be set.
     */
    public static void showToast(final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setDeepLinkGameObject(String gameObject) {
        deepLinkGameObject = gameObject;
    }


    /**
     * Returns true when the device lists no 64-bit ABIs; any 64-bit ABI gives false.
     */
    public static boolean isAarch32() {
        String abis[] = Build.SUPPORTED_64_BIT_ABIS;
        if (abis.length == 0)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    //------------------NOTIFICATIONS--------------------------
    public static void createNotificationChannel() {
        // Uses the application context of UnityPlayer.currentActivity, so the Unity activity must
        // exist when this is called.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);

        // Do not create a new channel if API <26 (Android 7.1) or if the channel already exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager.getNotificationChannel(CHANNEL_ID) != null)
            return;

        Log.d(TAG, "Creating notification channel " + CHANNEL_ID);

        NotificationChannel chan = new NotificationChannel(
                CHANNEL_ID,
                "ZallaTo",
                NotificationManager.IMPORTANCE_HIGH);

        // Describe the channel in the app settings.
        chan.setDescription("Information about ZallaTo products and services");

        // Set the color of the notification lights if supported by the device.
        chan.enableLights(true);
        chan.setLightColor(Color.RED);

        // Vibration is used when the notification pop up.
        chan.enableVibration(true);
        // The pattern alternates off and on durations in milliseconds, starting with a delay: wait
        // 100, vibrate 100, wait 100, and so on.
        chan.setVibrationPattern(new long[]{100, 100, 100, 100, 100});

        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this.
        notificationManager.createNotificationChannel(chan);
    }

    /**
     * Each notification takes a new id, which also sets its intents' request codes, so it is added
     * rather than replacing the previous one. The counter restarts at 0 with the process.
     */
    private static final AtomicInteger ID_NOTIFICATION = new AtomicInteger(0);
    /**
     * Builds one notification from a push data map and posts it now or after a delay. ttl is in
     * seconds and, on API 26 and later, removes the notification after that time when positive.
     */
    public static void sendNotification(Context context, Map<String, String> dataMap, int ttl)
    {
        // update badge on launcher icon
        try
        {
            // A missing or non-numeric "badge" throws and is only logged, so the badge keeps its
            // old value and the notification still goes out.
            int badge = Integer.parseInt(dataMap.get("badge"));
            ShortcutBadger.applyCount(context, badge);
            Log.i(TAG, "Applied badge count: " + badge);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        Intent launchIntent = null;
        String deeplink = dataMap.get("deeplink");
        if( deeplink != null )
        {
            Uri uri = Uri.parse( deeplink );

            // A relative deeplink gets the absoluteUriHeader meta-data string concatenated
            // directly in front, with no separator added. If that meta-data is missing, the
            // relative URI is used as is.
            if (uri.isRelative()) {
                try {
                    Log.d(TAG, "uri is relative, trying to generate absolute uri");
                    ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    String absoluteUriHeader = ai.metaData == null ? null : ai.metaData.getString("absoluteUriHeader");
                    // A missing key is raised as NameNotFoundException so it shares the
                    // log-and-continue path of a missing package.
                    if (absoluteUriHeader == null) throw new PackageManager.NameNotFoundException("absoluteUriHeader");
                    uri = Uri.parse( absoluteUriHeader + deeplink );

                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "meta-data absoluteUriHeader not found-- unable to create absolute Uri for notification");
                }
            }

            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(uri);
        }
        else
        {
            // Without a deeplink the tap opens the app's launcher activity.
            launchIntent = pm.getLaunchIntentForPackage(packageName);
        }

        // The full data map travels as JSON and comes back through handleNewIntent as the
        // OnNotificationOpened message.
        launchIntent.putExtra("push_payload", new Gson().toJson(dataMap));

        int intentFlags;
        // API 31 and later require a mutability flag on PendingIntents; FLAG_UPDATE_CURRENT
        // replaces extras on an existing matching intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        else
            intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        // Ids start at 1 because the counter is incremented before its first use.
        int notificationId = ID_NOTIFICATION.incrementAndGet();
        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY + notificationId, launchIntent,
                intentFlags);

        String title, message, ticker;

        // Either localization key switches all three texts to resources; keys absent from the map
        // give null texts, with no fallback to content_title or content_text.
        if ( dataMap.containsKey("loc-key") || dataMap.containsKey("title-loc-key") )
        {
            SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
            String deviceLanguage = Locale.getDefault().getLanguage();
            // A language saved under LCID in the package-named preferences overrides the device
            // language.
            String lcid = prefs.getString("LCID", deviceLanguage);
            Log.d(TAG, "Localizable notification LCID=" + lcid);
            Resources localizedResources = getLocalizedResources(context, lcid);

            title = getFormattedResource(localizedResources, packageName, dataMap.get("title-loc-key"), dataMap.get("title-loc-args"));
            message = getFormattedResource(localizedResources, packageName, dataMap.get("loc-key"), dataMap.get("loc-args"));
            ticker = getFormattedResource(localizedResources, packageName, dataMap.get("ticker-loc-key"), dataMap.get("ticker-loc-args"));
        }
        else
        {
            title = dataMap.get("content_title");
            message = dataMap.get("content_text");
            ticker = dataMap.get("ticker");
        }

        String attachment = dataMap.get("attachment");
        String largeIcon = dataMap.get("large_icon");
        Bitmap bitmapAttachment, bitmapLargeIcon;
        bitmapAttachment = bitmapLargeIcon = null;

        if( attachment != null )
        {
            bitmapAttachment = getBitmapfromUrl(attachment);
        }

        if( largeIcon != null )
        {
            bitmapLargeIcon = getBitmapfromUrl(largeIcon);
        }

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // The literal string "null" is treated like an absent value, as in the message and title
        // checks below.
        if(ticker!=null && !ticker.isEmpty() && !ticker.equals("null")) {
            builder.setTicker(ticker);
        }

        boolean messageEmpty;
        // messageEmpty is true when the message is missing, and the title then becomes the
        // content text.
        messageEmpty = !(message != null && !message.isEmpty() && !message.equals("null"));
        if(!messageEmpty)
        {
            // removing any links that may be in the notification
            message = message.replaceAll("<link=\".+?\">.+?</link>", "");

            // The link pattern above is non-greedy, so each link span, text included, is removed
            // on its own instead of everything between the first and last tag.
            builder.setContentText(message);


            if (title != null && !title.isEmpty() && !title.equals("null"))
                builder.setContentTitle(title);
        }
        else
        {
            // With no message, the title becomes the body and no content title is set; a null
            // title leaves the body empty.
            builder.setContentText(title);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            if( ttl > 0 )
            {
                // ttl is in seconds, e.g. 3600 becomes 3600000 ms.
                builder.setTimeoutAfter(ttl * 1000);
                Log.i(TAG, "Message TTL: " + ttl);
            }
        }

        if( bitmapLargeIcon != null )
            builder.setLargeIcon(bitmapLargeIcon);

        if (bitmapAttachment != null)
        {
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(bitmapAttachment);
            // The summary under the picture repeats the body text: the message, or the title when
            // the message is empty.
            bigPictureStyle.setSummaryText(messageEmpty ? title : message);
            builder.setStyle(bigPictureStyle);
        }

        //
        // Find the small icon resource from the launch activity name: ic_stat_<name without "Activity">
        //
        String launchActivityName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();

        // Takes the simple class name after the last dot; e.g. a launcher class named
        // UnityMainActivity yields the icon name ic_stat_unitymain.
        String autoMainActivityName = launchActivityName.substring(launchActivityName.lastIndexOf('.') + 1);
        Log.d(TAG, "MainActivityName: " + autoMainActivityName);

        String autoResIconStringName = "ic_stat_" + autoMainActivityName.substring(0, autoMainActivityName.length() - "Activity".length()).toLowerCase();
        // getIdentifier returns 0 when no drawable has that name.
        int autoResIconId = context.getResources().getIdentifier(autoResIconStringName, "drawable", packageName);
        builder.setSmallIcon(autoResIconId);

        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        Notification notification = builder.build();

        int delayMs = 0;
        if(dataMap.containsKey("delay")) {
            // delay and vardelay are in seconds; e.g. delay 10 and vardelay 5 give 10000 ms plus a
            // random 0 to under 5000 ms. A non-numeric value throws out of this method after the
            // notification is built but before it is posted.
            delayMs = Integer.parseInt( dataMap.get("delay") ) * 1000;
        }
        if(dataMap.containsKey("vardelay")) {
            delayMs += (int)(Math.random() * Integer.parseInt( dataMap.get("vardelay") ) * 1000.0 );
        }

        if( delayMs > 0 ){
            // The built notification and its id go to MyNotificationPublisher as broadcast extras;
            // using notificationId as the request code keeps separately scheduled alarms from
            // replacing one another.
            Intent notificationIntent = new Intent(context, MyNotificationPublisher.class);
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, notificationId);
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION, notification);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, intentFlags);
            // The elapsed-realtime clock keeps counting while the device sleeps, and the wakeup
            // type with setAndAllowWhileIdle lets the alarm fire while the device is idle.
            long futureInMillis = SystemClock.elapsedRealtime() + delayMs;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
            Log.i(TAG, "Scheduled notification to appear in " + delayMs + " milliseconds.");
        }
        else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the counter id means a later notification does not replace this one
            // while the process lives.
            notificationManager.notify(notificationId, notification);
        }

    }

    /**
     * Makes a Resources view for a language code by copying the current configuration with only
     * the locale changed; the app's own configuration is left as it was.
     */
    private static Resources getLocalizedResources(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }


    /**
     * Resolves a resource name to text and fills in ;-separated arguments. Returns null for a
     * null, empty or "null" identifier, and the identifier itself when no plurals or string
     * resource matches; e.g. key "items" with args "3;box" picks the plural form for 3, then
     * formats it with the strings "3" and "box".
     */
    private static String getFormattedResource(Resources resources, String packageName, String resourceIdentifier, String argsStr)
    {
        if(resourceIdentifier==null || resourceIdentifier.equals("null") || resourceIdentifier.isEmpty()) {
            return null;
        }
        Log.i(TAG, "getFormattedResource: resourceIdentifier: " + resourceIdentifier);

        // Get arguments:
        String[] args = null;
        if(argsStr!=null && !argsStr.equals("null") && !argsStr.isEmpty()) {
            Log.i(TAG, "getFormattedResource: args: " + argsStr);
            // Arguments are separated by ";"; a literal semicolon inside an argument is escaped as "%3B".
            args = argsStr.split(";");
            for (int i = 0; i < args.length; i++) {
                args[i] = args[i].replace("%3B", ";" );
            }
        }

        // Some strings might refer to "quantity strings", i.e. plurals.
        // If the first argument parses as an integer, a plurals resource is tried first; otherwise a regular string is used.

        String formattedStr = null;
        if(args != null)
        {
            try
            {
                // Try getting base10 int from first argument:
                int quantity = Integer.parseInt(args[0]);
                // An unknown plural gives id 0, for which getQuantityString throws
                // NotFoundException, so control falls through to the string lookup.
                formattedStr = resources.getQuantityString( resources.getIdentifier(resourceIdentifier, "plurals", packageName), quantity);
            }
            catch(NumberFormatException e)
            {
                Log.d(TAG, "getFormattedResource " + resourceIdentifier + ": First arg is not an integer, skipping plurals");
            }
            catch (Resources.NotFoundException e)
            {
                Log.d(TAG, "getFormattedResource " + resourceIdentifier + ": No plurals def found, trying string");
            }
        }

        try
        {
            // Reached with null formattedStr when there were no args, the first arg was not an
            // integer, or no plural matched.
            if(formattedStr == null)
            {
                int strId = resources.getIdentifier(resourceIdentifier, "string", packageName);
                formattedStr = resources.getString(strId);
            }
        }
        catch (Resources.NotFoundException e)
        {
            // No string resource exists for this key, so the key itself is returned.
            Log.e(TAG, "getFormattedResource " + resourceIdentifier + ": Not found, returning resourceIdentifier");
            return resourceIdentifier;
        }

        // Arguments beyond the format's specifiers are ignored by String.format.
        return String.format(formattedStr, (Object[]) args);
    }

    /**
     * Instance entry point using the same LCID preference and lookup as notifications, so in-app
     * and notification text follow the same language.
     */
    public String LocalizeString(String resourceIdentifier, String argsStr)
    {
        Context appContext = getApplicationContext();
        String appPackageName = appContext.getPackageName();

        SharedPreferences prefs = appContext.getSharedPreferences(appPackageName, Context.MODE_PRIVATE);
        String deviceLanguage = Locale.getDefault().getLanguage();
        String lcid = prefs.getString("LCID", deviceLanguage);
        Resources localizedResources = getLocalizedResources(appContext, lcid);

        return getFormattedResource(localizedResources, appPackageName, resourceIdentifier, argsStr);
    }

    /**
     * Downloads and decodes an image on the calling thread; a malformed URL, network error or
     * undecodable data returns null, and the notification is then built without that image.
     */
    private static Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Created in onCreate; every lifecycle and input override below dereferences it.
     */
    protected UnityPlayer mUnityPlayer; // Don't use this unless you know what you're doing

    @Override protected void onDestroy ()
    {
        Log.i(TAG, "onDestroy");
        // The player is destroyed before super.onDestroy runs.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override public void onLowMemory()
    {
        Log.i(TAG, "onLowMemory");
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        Log.i(TAG, "onTrimMemory");
        super.onTrimMemory(level);
        // Only the critical running level reaches the player; other levels go to the framework
        // alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i(TAG, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events, which can carry a string of characters, go straight to the
        // player; other key events take the normal dispatch path, which reaches onKeyDown and
        // onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * These overrides never call super, so the player alone decides whether each key or motion
     * event counts as handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)        { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)               { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)       { return mUnityPlayer.injectEvent(event); }
}
