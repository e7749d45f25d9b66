/*
 * Runs the manifest's launcher activity, a CocosAppActivity, under Robolectric and checks what it
 * stores on start and what it does for each action code that native code sends through JavaJNI.
 * ShadowJavaJNI.codes records, in order, each code sent back to native code. Tests compare against
 * that list, so setUp clears it and resets the static login and pay flags before each launch.
 * Results can arrive after the triggering call returns, so tests poll with await, which the other
 * activity test also uses. Stored values are read from the package-named SharedPreferences file,
 * the same one Cocos2dxHelper writes to.
 */
package cyf.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppApplication;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class CocosAppActivityTest {
    private Application app;
    private CocosAppActivity activity;

    @Before
    public void setUp() {
        // The codes list and both flags are static and outlive each test, so they are reset before
        // the launch; otherwise codes left by an earlier test would shift every expected list.
        ShadowJavaJNI.codes.clear();
        CocosAppActivity.isLogined = false;
        CocosAppActivity.payOver = true;
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume; the cast holds only while
        // the launcher entry is a CocosAppActivity.
        activity = (CocosAppActivity) launch().setup().get();
    }

    /** Builds the activity that the manifest's launcher intent resolves to. */
    private ActivityController<? extends Activity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            return Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // A launcher class that is not on the classpath fails the test at once.
            throw new AssertionError(e);
        }
    }

    /**
     * This uses the same file name and mode as Cocos2dxHelper.init, so values written through the
     * helper are visible here.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Runs the handler's messages, worker threads' too, until the result comes (bounded). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of idling plus a 10 ms sleep, roughly five seconds,
        // before the final assert gives up.
        for (int i = 0; i < 500; i++) {
            // Idling runs the messages already posted to the main looper; the sleep gives other
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                break;
            }
            Thread.sleep(10);
        }
        // The condition is checked again after the loop, so one that never became true fails here
        // instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static void awaitCodes(Integer... expected) throws InterruptedException {
        // This waits only until enough codes have arrived, then compares the whole list, so a
        // wrong code or wrong order fails the assert.
        await(() -> ShadowJavaJNI.codes.size() >= expected.length);
        assertEquals(Arrays.asList(expected), ShadowJavaJNI.codes);
    }

    @Test
    public void startFromLauncherStoresDefaults() {
        // This is the full expected content of the prefs file after launch; map equality also
        // fails on any extra key the activity stores.
        Map<String, Object> expected = new HashMap<>();
        expected.put("IMEI", "yinsihegui");
        expected.put("loginSuccess", 0);
        expected.put("productId", "");
        expected.put("productName", "");
        expected.put("packgeName", "");
        // The expected "0" assumes Root reports the test device as not rooted; the other activity
        // test compares against Root's own answer instead.
        expected.put("isRoot", "0");
        expected.put("showPermisson", true);
        Map<String, ?> stored = prefs().getAll();
        System.out.println("Started " + activity.getClass().getName() + ", stored: " + stored);

        assertTrue(app instanceof AppApplication);
        assertSame(activity, CocosAppActivity.sContext);
        // The mask keeps only the keep-screen-on bit, so the test passes whatever other window
        // flags are set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(expected, stored);
    }

    @Test
    public void instanceThatIsNotTaskRootLeavesContextAndKeys() {
        // This is set before the second launch so the test can tell whether that launch overwrote
        // the stored defaults.
        Cocos2dxHelper.setStringForKey("IMEI", "kept");
        ActivityController<? extends Activity> second = launch();
        // The instance is marked as not task root before setup, so the check runs during its
        // creation; the asserts require that it neither takes over sContext nor rewrites the keys.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();

        assertSame(activity, CocosAppActivity.sContext);
        assertEquals("kept", Cocos2dxHelper.getStringForKey("IMEI", ""));
    }

    @Test
    public void loginAskedByNativeThroughEitherEntry() throws InterruptedException {
        // The bare login code and the LOGIN code with a JSON argument each end in exactly one
        // login success sent back.
        JavaJNI.doJavaAction(JavaJNI.JNI_USER_LOGIN);
        awaitCodes(JavaJNI.JNI_LOGIN_SUCCESS);
        JavaJNI.doJavaActionByParams(CocosAppActivity.LOGIN, "{\"user\":1}");
        awaitCodes(JavaJNI.JNI_LOGIN_SUCCESS, JavaJNI.JNI_LOGIN_SUCCESS);
        assertTrue(CocosAppActivity.isLogined);
    }

    @Test
    public void payFailsBeforeLoginThenLogsInAndFailsAfterLogin() throws InterruptedException {
        int fail = JavaJNI.JNI_PAY_FAIL;
        activity.startPay(6, "gold");
        // This is asserted without await, because the first failure must already be sent before
        // startPay returns.
        assertEquals(Arrays.asList(fail), ShadowJavaJNI.codes);
        // The pay left pending is restarted after login.
        awaitCodes(fail, JavaJNI.JNI_LOGIN_SUCCESS, fail);

        // Once logged in, a new pay adds just one failure and no second login.
        activity.startPay(6, "gold");
        awaitCodes(fail, JavaJNI.JNI_LOGIN_SUCCESS, fail, fail);
        // A bare PAY code, with no amount or product, also ends in one failure.
        JavaJNI.doJavaAction(CocosAppActivity.PAY);
        awaitCodes(fail, JavaJNI.JNI_LOGIN_SUCCESS, fail, fail, fail);
        // payOver being true again means no pay is left in progress.
        assertTrue(CocosAppActivity.payOver);
    }

    @Test
    public void copyPutsBackCodeOrEmptyTextOnClipboard() throws InterruptedException {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no backCode stored, the copy puts empty text on the clipboard.
        JavaJNI.doJavaAction(JavaJNI.JNI_COPY_STRING);
        await(clipboard::hasPrimaryClip);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Cocos2dxHelper.setStringForKey("backCode", "XM-2048");
        JavaJNI.doJavaAction(JavaJNI.JNI_COPY_STRING);
        // This waits on the text itself, because a clip already exists from the first copy and
        // hasPrimaryClip would return at once.
        await(() -> "XM-2048".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    @Test
    public void agreedPrivacyRequestsWakeLockStoresResultAndLogsIn() throws InterruptedException {
        // Agreeing to the privacy terms makes the activity ask for WAKE_LOCK alone, under request
        // code 101.
        JavaJNI.doJavaAction(JavaJNI.JNI_AGREE_YSQX);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WAKE_LOCK), Arrays.asList(request.requestedPermissions));

        // The grant result is stored as an int under the permission's name: -1 is denied and 0 is
        // granted, while the default of 1 shows whether anything was stored at all.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {-1});
        assertEquals(-1, prefs().getInt(Manifest.permission.WAKE_LOCK, 1));
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {0});
        assertEquals(0, prefs().getInt(Manifest.permission.WAKE_LOCK, 1));
        // Each of the two results leads to one login, hence two successes; the agree code itself
        // sends nothing back.
        assertEquals(Arrays.asList(JavaJNI.JNI_LOGIN_SUCCESS, JavaJNI.JNI_LOGIN_SUCCESS), ShadowJavaJNI.codes);
    }

    @Test
    public void openLinkStartsViewIntentForStoredUrlOrEmptyOne() throws InterruptedException {
        // Without an openUrl key the activity still starts a VIEW intent, with empty data.
        JavaJNI.doJavaAction(JavaJNI.OPEN_URL);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("", started.getDataString());

        Cocos2dxHelper.setStringForKey("openUrl", "https://example.com/notice");
        JavaJNI.doJavaAction(JavaJNI.OPEN_URL);
        // getNextStartedActivity above removed the first intent, so peek can only see the new one.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://example.com/notice", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeTellsNative() throws InterruptedException {
        JavaJNI.doJavaAction(JavaJNI.JNI_USER_CLOSE);
        // A close is passed back to native code under the same code.
        awaitCodes(JavaJNI.JNI_USER_CLOSE);

        // Codes sent back to back each run their own action once.
        ShadowJavaJNI.codes.clear();
        // The twenty codes are queued without waiting in between; order is not checked, only that
        // exactly ten of the results are close codes.
        for (int i = 0; i < 10; i++) {
            JavaJNI.doJavaAction(JavaJNI.JNI_USER_CLOSE);
            JavaJNI.doJavaAction(JavaJNI.JNI_USER_LOGIN);
        }
        await(() -> ShadowJavaJNI.codes.size() == 20);
        assertEquals(10, Collections.frequency(ShadowJavaJNI.codes, JavaJNI.JNI_USER_CLOSE));
    }

    @Test
    public void codeWithNoCaseDoesNothing() throws InterruptedException {
        // The activity has no branch for this code; after idling and a short wait, nothing has
        // been sent, started or logged in.
        JavaJNI.doJavaActionByParams(JavaJNI.JNI_CHECK_HUAWEI_ORDER, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // There is no result to wait for here, so a fixed 300 ms pause gives other threads time to
        // act before the checks.
        Thread.sleep(300);
        assertEquals(Arrays.asList(), ShadowJavaJNI.codes);
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        assertFalse(CocosAppActivity.isLogined);
    }
}
