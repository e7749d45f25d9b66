/*
 * Tests the org.cocos2dx.cpp CocosAppActivity, built directly rather than through the launcher
 * intent. It checks what the activity stores and asks for on start, how a permission result
 * chooses the IMEI value by SDK level, and how pay and close codes reach native code. setUp waits
 * for the login that start sets off and then clears the recorded codes, so each test sees only the
 * codes it causes.
 */
package org.cocos2dx.cpp;

import static cyf.tool.CocosAppActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;

import cyf.tool.JavaJNI;
import cyf.tool.ShadowJavaJNI;

import org.cocos2dx.lib.Root;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CocosAppActivityTest {
    private CocosAppActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws InterruptedException {
        CocosAppActivity.isLogined = false;
        CocosAppActivity.payOver = true;
        activity = Robolectric.buildActivity(CocosAppActivity.class).setup().get();
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Start ends in a login; waiting for it first keeps its success code out of the list
        // cleared next.
        await(() -> CocosAppActivity.isLogined);
        ShadowJavaJNI.codes.clear();
    }

    @Test
    public void startStoresProductAndRootRequestsPermissionsAndLogsIn() {
        assertEquals("", prefs.getString("productId", null));
        assertEquals("", prefs.getString("productName", null));
        // packgeName holds the app's package name, which is org.cocos2dx.cpp here.
        assertEquals("org.cocos2dx.cpp", prefs.getString("packgeName", null));
        // The expected value is compared with Root's own answer, so the test holds whether or not
        // the host looks rooted.
        assertEquals(new Root().isDeviceRooted() ? "1" : "0", prefs.getString("isRoot", null));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // Start asks for twelve permissions at once under request code 101, READ_PHONE_STATE among
        // them.
        assertEquals(12, request.requestedPermissions.length);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        assertTrue(CocosAppActivity.isLogined);
    }

    @Test
    public void permissionResultStoresImeiBySdkLevel() {
        int sdk = Build.VERSION.SDK_INT;
        String[] permissions = activity.getPermissions();
        try {
            // At levels 22 and 29 the stored IMEI is "android_" followed by the level, for example
            // "android_29".
            for (int level : new int[] {22, 29}) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
                // new int[length] is all zeros, which means every permission was granted.
                activity.onRequestPermissionsResult(101, permissions, new int[permissions.length]);
                assertEquals("android_" + level, prefs.getString("IMEI", null));
            }

            // At level 23 with READ_PHONE_STATE granted, the telephony device id is what gets
            // stored as IMEI.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
            activity.onRequestPermissionsResult(101, permissions, new int[permissions.length]);
            assertEquals("867530900000001", prefs.getString("IMEI", null));

            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
            // At level 28 with the permission denied, no IMEI is stored; the key is removed first
            // so an earlier value cannot satisfy the check.
            prefs.edit().remove("IMEI").commit();
            activity.onRequestPermissionsResult(101, permissions, new int[permissions.length]);
            assertFalse(prefs.contains("IMEI"));
        } finally {
            // SDK_INT is static and shared by later tests, so it is put back even when an assert
            // fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void payFailsBeforeAndAfterLoginAndCloseTellsNative() throws InterruptedException {
        // setUp left the activity logged in; clearing the flag sends this pay down the
        // not-logged-in path.
        CocosAppActivity.isLogined = false;
        activity.startPay(6, "gold");
        assertEquals(Arrays.asList(JavaJNI.JNI_PAY_FAIL), ShadowJavaJNI.codes);
        // The pay left pending is retried after login.
        await(() -> CocosAppActivity.isLogined && ShadowJavaJNI.codes.size() == 2);

        activity.startPay(6, "gold");
        await(() -> ShadowJavaJNI.codes.size() == 3);
        activity.doAction(JavaJNI.JNI_USER_CLOSE);
        await(() -> ShadowJavaJNI.codes.size() == 4);
        // The full order is the immediate failure, the retried pay's failure, the logged-in pay's
        // failure, then the close.
        assertEquals(Arrays.asList(JavaJNI.JNI_PAY_FAIL, JavaJNI.JNI_PAY_FAIL, JavaJNI.JNI_PAY_FAIL, JavaJNI.JNI_USER_CLOSE), ShadowJavaJNI.codes);

        // Codes sent back to back each run their own action once.
        ShadowJavaJNI.codes.clear();
        for (int i = 0; i < 10; i++) {
            activity.doAction(JavaJNI.JNI_USER_CLOSE);
            // Each PAY sent through doAction without arguments sends one code back; with the ten
            // closes that makes twenty.
            activity.doAction(CocosAppActivity.PAY);
        }
        await(() -> ShadowJavaJNI.codes.size() == 20);
        assertEquals(10, Collections.frequency(ShadowJavaJNI.codes, JavaJNI.JNI_USER_CLOSE));
    }
}
