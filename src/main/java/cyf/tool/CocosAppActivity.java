/*
 * Bridges the Cocos2d-x game to Android. Codes arriving through doAction are posted to a static
 * Handler, which hands them to the activity held in sContext. A fresh thread then runs _doAction,
 * which dispatches login, pay, clipboard copy, permission request, URL opening or close. Results
 * go back to native code through JavaJNI.doCAction. Login and pay share static state: startPay
 * records payCount and clears payOver, and loginSuccess restarts a pending pay. sContext must be
 * set by onCreate before any code is dispatched.
 */
package cyf.tool;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class CocosAppActivity extends Cocos2dxActivity{
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it, so any
     * permission result is handled the same way.
     */
    public final int REQUESTCODE = 101;
    /**
     * Local action codes for _doAction; PAY shares the value 2 with JavaJNI.JNI_USER_CREATE, so
     * either code reaches the pay branch.
     */
    public static final  int LOGIN = 6;
    public static final  int PAY = 2;
    /**
     * Set only in onCreate when this activity is the task root; the static handler, _doAction and
     * JavaJNI all reach the activity through it.
     */
    public static CocosAppActivity sContext;

    /**
     * Holds the code of the most recently handled message, written on the Handler's thread.
     */
    public static int msgCode;
    public static boolean isLogined = false;
//支付流程是否已结束
    public static boolean payOver = true;

    /**
     * Amount of the pay in progress, kept so that loginSuccess can restart the pay with the same
     * value.
     */
    public static int payCount = 0;

    public void openURL(){
        try{
            // The target URL is read from the Cocos preference key openUrl, so the game side must
            // store it before sending OPEN_URL; failures such as no app able to open it are caught
            // and printed.
            String url = Cocos2dxHelper.getStringForKey("openUrl","");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            sContext.startActivity(intent);
       }catch(Exception e){
            e.printStackTrace();
        }
}

    /**
     * Static so that codes can be posted without an activity reference; each message is forwarded
     * to sContext.
     */
    static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            sContext.doHandleMessage(msg);
        }
    };

    /**
     * 在单独线程中处理。
     * */
    public void doHandleMessage(final Message msg){
        msgCode = msg.what;
        // The worker thread runs this message's own code: msgCode may already hold the next one.
        final int code = msg.what;
        // Each action runs on its own new thread, so two quickly posted codes may run at the same
        // time and finish in either order.
        new Thread(){
            @Override
            public void run(){
                sContext._doAction(code);
            }
        }.start();

    }
    public void _doAction(int code){
        // Codes with no case are ignored. LOGIN and JNI_USER_LOGIN both lead to onLogin, which
        // reaches loginSuccess directly through login.
        switch (code){
            case PAY:
            {
                sContext.pay(payCount);
                break;
            }
 // 用户登陆
            case LOGIN:
            {
                sContext.onLogin();
                break;
            }
            case JavaJNI.JNI_USER_LOGIN:
            {
                sContext.onLogin();
                break;
            }

            case JavaJNI.JNI_COPY_STRING:
            {
                sContext.copyStr();
                break;
            }
            case JavaJNI.JNI_AGREE_YSQX:{
                sContext.requestBasePermission();
                break;
            }
            case JavaJNI.OPEN_URL:{
                sContext.openURL();
                break;
            }
            case JavaJNI.JNI_USER_CLOSE:
            {
                sContext.closeApp();
                break;
            }
        }
    }
    public void onLogin(){
        login();
    }
    public int copyStr(){
        // Copies the string stored under backCode to the clipboard as plain text; the return value
        // is always 0.
        String str = Cocos2dxHelper.getStringForKey("backCode","");
       ClipboardManager cm = (ClipboardManager)Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Copied Text", str);
        cm.setPrimaryClip(clipData);
        return 0;
    }
    public void pay(int pay){
        // The amount is not used; every call ends in payFail, which notifies native code and marks
        // the pay as over.
        payFail();
    }
    public void login(){
        loginSuccess();
    }
    public void log(String log) {
        System.out.println(log);
    }
    public void err(String log) {
        System.err.println(log);
    }

    public void closeApp(){
        // Closing is handed to the native side by sending JNI_USER_CLOSE back through doCAction.
        JavaJNI.doCAction(JavaJNI.JNI_USER_CLOSE);
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    void setLayer(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, content may extend into the display cutout on the short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Window setup happens before super.onCreate; requestWindowFeature in particular must run
        // before any content is set on the window.
        setLayer();

        getWindow().setBackgroundDrawable(new ColorDrawable());
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){
            getWindow().getDecorView().setSystemUiVisibility(8);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Whenever the system bars change visibility, the immersive flags are applied again so the
        // bars hide once more.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setEnableVirtualButton();
            }
        });
        log(Build.VERSION.SDK_INT+">2222222");
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.M) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setEnableVirtualButton();
        super.onCreate(savedInstanceState);

        // A non-root instance returns early, which leaves sContext and the stored defaults of the
        // existing root activity untouched.
        if (!isTaskRoot()){
            return;
        }else{
            sContext = this;

        }
        // Seeds the preference keys the game side reads: login state 0, product id and name from
        // the overridable getters, and the permission prompt enabled.
        Cocos2dxHelper.setStringForKey("IMEI","yinsihegui");
        Cocos2dxHelper.setIntegerForKey("loginSuccess",0);
        Cocos2dxHelper.setStringForKey("productId",this.getProductID());
        Cocos2dxHelper.setStringForKey("productName",this.getProductName());
        Cocos2dxHelper.setStringForKey("packgeName","");
        Cocos2dxHelper.setStringForKey("isRoot","0");
        Cocos2dxHelper.setBoolForKey("showPermisson",true);

    }


    public void requestBasePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only Android M and later use runtime requests. Older versions return without asking,
            // so onRequestPermissionsResult never runs and login is not started from here.
            String[] pem = getPermissions();
                requestPermissions(pem, REQUESTCODE);
       }
        else{
            return;
        }
    }

    public String[] getPermissions(){
     String [] pms = {
             Manifest.permission.WAKE_LOCK
     };
        return pms;
    }


    /**
     * Returns false at the first permission that is not granted and prints its name and result;
     * below Android M, or for an empty array, it returns true.
     */
    private boolean checkPermission(String[] permissions) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int result = -1;
            PackageManager packageManager = getPackageManager();
            for (int i = 0 ; i < permissions.length ; i++) {
                result = packageManager.checkPermission(permissions[i], getPackageName());
                if (result != PackageManager.PERMISSION_GRANTED) {
                    System.err.println(permissions[i] +"检查权限:"+ result);
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each grant result is stored with the permission name as key; for example, a granted
        // WAKE_LOCK is stored as PackageManager.PERMISSION_GRANTED. Login then starts whatever the
        // results were.
        for (int i = 0; i < permissions.length ; i++) {
            Cocos2dxHelper.setIntegerForKey(permissions[i],grantResults[i]);
        }
           login();
    }
    void setEnableVirtualButton() {
        // KITKAT and later get sticky immersive mode; older versions use low-profile mode instead,
        // since the immersive flags begin at KITKAT.
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION:
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    public void doAction(int code){
        // Entry point for codes from native code: the code travels as Message.what through the
        // static handler, so the caller returns at once.
        Message message =  new Message();
        message.what = code;
        handler.sendMessage(message);
    }


    @Override
    public void startPay(int pay,String productId){
        // Example: startPay(6, id) while logged out posts LOGIN and reports payFail at once. The
        // LOGIN thread then runs login, loginSuccess sees payOver false and calls startPay(6, "")
        // again, which now takes the PAY branch.
        payOver = false;
        payCount = pay;
        if (!isLogined){
            System.err.println("开始登陆");
            doAction(LOGIN);
            payFail();
            // payFail marks the pay as over; it stays pending so that loginSuccess restarts it.
            payOver = false;
        }else{
            payCount = pay;
            System.err.println("开始支付");
            doAction(PAY);
        }
    }
    public void paySuccess(){
        JavaJNI.doCAction(JavaJNI.JNI_PAY_SUCCESS);
        payOver =true;
        Log.i("TAG", "paySuccess:");
    }
    public void payFail(){
        JavaJNI.doCAction(JavaJNI.JNI_PAY_FAIL);
        payOver = true;
        Log.i("TAG", "payFail: ");
    }
    public void loginSuccess(){
        // isLogined is set before the pay restart so that the repeated startPay takes the PAY
        // branch instead of posting LOGIN again.
        isLogined = true;
        JavaJNI.doCAction(JavaJNI.JNI_LOGIN_SUCCESS);
        if (!payOver){
            startPay(payCount,"");
        }
    }
    public void loginFail(){
        isLogined = false;
      JavaJNI.doCAction(JavaJNI.JNI_LOGIN_FAIL);
        // A pay waiting on this login is reported as failed, which also sets payOver so the pay is
        // not retried.
        if (!payOver){
            payFail();
        }
    }




    /**
     * Both getters return empty strings here; a subclass can override them to fill productId and
     * productName in onCreate.
     */
    public String getProductID(){
        return "";
    }
    public String getProductName(){
        return "";
    }
}
