/*
 * An activity that starts a Cocos2d-x game: on create it sets immersive fullscreen, stores
 * product, package and root values in Cocos2dxHelper keys, requests permissions and posts a login.
 * Actions go through doAction to a static Handler, which runs each one on a new thread against
 * sContext. Login and payment results reach native code through JavaJNI.doCAction. The static
 * fields payOver, isLogined and payCount link startPay, loginSuccess and loginFail, so a payment
 * asked for before login is retried once login succeeds.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cyf.tool.JavaJNI;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Root;

public class CocosAppActivity extends Cocos2dxActivity {

    /**
     * Message codes read by the handler switch, together with JavaJNI.JNI_USER_CLOSE for closing;
     * any other code is ignored.
     */
    public static final int LOGIN = 6;
    public static final int PAY = 2;

    /**
     * Holds the code of the last message the handler received; the worker threads do not read it.
     */
    public static int msgCode;
    /**
     * False while a payment waits for its result; paySuccess and payFail set it true, and the
     * login callbacks check it.
     */
    public static boolean payOver = true;
    /**
     * Set only by loginSuccess and loginFail; startPay takes the login path while it is false.
     */
    public static boolean isLogined = false;
    /**
     * Amount of the pending payment, read by the PAY thread and passed again by loginSuccess.
     */
    public static int payCount;
    /**
     * Set only in onCreate, and only when this activity is the task root; handler threads
     * dereference it.
     */
    public static CocosAppActivity sContext = null;

    
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    private final int REQUESTCODE = 101;


    /**
     * Runs on a handler worker thread and reports failure for any amount, which also sets payOver
     * to true.
     */
    public void pay(int pay) {

        payFail();

    }

    /**
     * Calls loginSuccess directly, so isLogined becomes true and any pending payment goes through
     * startPay again.
     */
    public void login() {
        loginSuccess();
    }

    public void closeApp() {
        JavaJNI.doCAction(JavaJNI.JNI_USER_CLOSE);
    }






    @Override
    protected void onPause() {

        super.onPause();

    }





    public String[] getPermissions() {
        String[] ret = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WAKE_LOCK
        };
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener reapplies the fullscreen flags whenever system UI visibility changes, for
        // example when a swipe brings the bars back.
        Window window = getWindow();
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setEnableVirtualButton();
            }
        });
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setEnableVirtualButton();

        super.onCreate(savedInstanceState);

        // A non-root instance stops here, so none of the setup below runs and sContext keeps its
        // earlier value.
        if (!isTaskRoot()) {
            return;
        }

        sContext = this;

        final String packageName = getPackageName();


        // Native code can read these keys; here getProductID and getProductName return empty
        // strings.
        Cocos2dxHelper.setStringForKey("productId", getProductID());
        Cocos2dxHelper.setStringForKey("productName", getProductName());
        Cocos2dxHelper.setStringForKey("packgeName", packageName);
        Root root = new Root();
        Cocos2dxHelper.setStringForKey("isRoot", root.isDeviceRooted() ? "1" : "0");
        requestBasePermission();



        // Posted right after the asynchronous permission request, so login does not wait for the
        // user's answer.
        doAction(LOGIN);


    }

    private void requestBasePermission() {
        // Below API 23 nothing is requested, so onRequestPermissionsResult is not called and the
        // IMEI key is not written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            requestPermissions(getPermissions(), REQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only API 23 to 28 reads the device ID, and only if READ_PHONE_STATE was granted;
        // otherwise the key is left as it was. Other levels store "android_" plus the level, for
        // example "android_30" on API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (requestCode == REQUESTCODE) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                Cocos2dxHelper.setStringForKey("IMEI", imei);
            }
        } else {
            Cocos2dxHelper.setStringForKey("IMEI", "android_" + Build.VERSION.SDK_INT);
        }

    }


    void setEnableVirtualButton() {
        // Hides the status and navigation bars; KitKat and later add sticky immersive mode, and
        // earlier versions fall back to low profile.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Each message runs on a new thread; sContext must already be set, and the thread switches on
     * the message's own code, as msgCode may already hold the next one.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            msgCode = msg.what;
            final int code = msg.what;
            new Thread() {
                public void run() {

                    switch (code) {
                        case PAY:
                            sContext.pay(payCount);
                            break;
                        case LOGIN:
                            sContext.login();
                            break;
                        case JavaJNI.JNI_USER_CLOSE:
                            sContext.closeApp();
                            break;
                    }

                }
            }.start();
        }

    };

    /**
     * Returns at once; the handler later starts a thread for the code.
     */
    public void doAction(int code) {
        Message msg = new Message();
        msg.what = code;
        handler.sendMessage(msg);
    }

    /**
     * Example: startPay(6, id) while logged out posts LOGIN, reports failure, then keeps payOver
     * false and payCount 6. When login() calls loginSuccess, it sees the pending payment and calls
     * startPay(6, ""), which now posts PAY.
     */
    public void startPay(int pay, String productId) {
        payOver = false;
        if (!isLogined) {
            System.err.println("开始登陆");
            doAction(LOGIN);
            // Without a login the payment is reported as failed at once while login proceeds; it
            // stays pending, with its amount, so that loginSuccess retries it.
            payFail();
            payOver = false;
            payCount = pay;
        } else {
            // The amount is stored before posting so the PAY thread reads the current value.
            payCount = pay;
            System.err.println("开始支付");
            doAction(PAY);
        }
    }

    public void paySuccess() {
        // Native code learns the result first, then the pending flag is cleared.
        JavaJNI.doCAction(JavaJNI.JNI_PAY_SUCCESS);
        payOver = true;
        Log.i("TAG", "paySuccess:");
    }

    public void payFail() {
        JavaJNI.doCAction(JavaJNI.JNI_PAY_FAIL);
        payOver = true;
        Log.i("TAG", "payFail: ");
    }

    public void loginSuccess() {
        isLogined = true;
        Log.i("TAG", "loginSuccess: ");
        // Resubmits the stored amount with an empty product id.
        if (!payOver) {
            startPay(payCount, "");
        }
    }

    public void loginFail() {
        isLogined = false;
        Log.i("TAG", "loginFail: ");
        // A payment still waiting on this login is reported as failed.
        if (!payOver) {
            payFail();
        }
    }

    /**
     * The value is stored under the "productId" key in onCreate.
     */
    public String getProductID() {
        return "";
    }

    public String getProductName() {
        return "";
    }

}
