/*
 * Tests UnityPermissionManager's static calls against a launched UnityMainActivity: hasPermission,
 * requestPermission with request code 0, and permission results passed on to the permission game
 * object through UnitySendMessage. The game object name is static, so the After method puts back
 * EventSystem.
 */
package com.zallato.unityapp;

import static air.com.oxmond.biospil.StartTest.launch;
import static air.com.oxmond.biospil.StartTest.launchIntent;
import static air.com.oxmond.biospil.StartTest.sentToUnity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Permissions are asked with request code 0 and the answer reaches permissionGameObject. */
@RunWith(RobolectricTestRunner.class)
public class UnityPermissionManagerTest {

    @After
    public void resetStatics() {
        UnityPermissionManager.setPermissionGameObject("EventSystem");
    }

    @Test
    public void requestAndResultReachThePermissionGameObject() throws Exception {
        UnityMainActivity activity = (UnityMainActivity) launch(launchIntent()).get();
        String camera = Manifest.permission.CAMERA;

        assertFalse(UnityPermissionManager.hasPermission(camera));
        // Camera is not granted yet, so this makes a request that the activity's shadow records.
        UnityPermissionManager.requestPermission(camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertArrayEquals(new String[] {camera}, asked.requestedPermissions);

        UnityPermissionManager.setPermissionGameObject("Permissions");
        activity.onRequestPermissionsResult(0, new String[] {camera}, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0, new String[] {camera}, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty result, as Android gives when a request is interrupted, sends nothing, so only
        // two messages are expected.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(List.of("Permissions OnPermissionGranted " + camera, "Permissions OnPermissionDenied " + camera),
                sentToUnity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        assertTrue(UnityPermissionManager.hasPermission(camera));
        UnityPermissionManager.requestPermission(camera);
        // Once the permission is granted, requestPermission asks nothing new: the last recorded
        // request is still the same object.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
