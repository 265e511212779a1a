/*
 * Requests a single runtime permission from the current Unity activity with request code 0;
 * UnityMainActivity.onRequestPermissionsResult sends the outcome to the object named by
 * permissionGameObject.
 */
package com.zallato.unityapp;

import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

//for Android 6.+

public class UnityPermissionManager {

	public static String permissionGameObject = "EventSystem"; //Default

	public static void requestPermission(String permission) {
		if( hasPermission(permission) == false ) {
			Log.i("UnityPermissionManager", "requesting android permission " + permission);
			// When the permission is already held nothing is sent to Unity; only the log records
			// it.
			UnityPlayer.currentActivity.requestPermissions( new String [] { permission }, 0);
		}
		else
		{
			//already have the permission
			Log.i("UnityPermissionManager", "already granted android permission " + permission);
		}
	}

	public static boolean hasPermission(String permission) {
		return UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void setPermissionGameObject(String gameObject)
	{
		permissionGameObject = gameObject;
	}
}
