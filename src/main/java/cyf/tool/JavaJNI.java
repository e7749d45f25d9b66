/*
 * Holds the integer action codes shared by the Java and native sides. Static entry points forward
 * a code to CocosAppActivity.doAction, and the native doCAction sends result codes the other way.
 * Forwarding needs CocosAppActivity.sContext to be set.
 */
package cyf.tool;

public class JavaJNI {

    public static final int JNI_LOGIN_SUCCESS = 22;
    public static final int JNI_LOGIN_FAIL = 20;
    public static final int JNI_USER_LOGIN = 1;
    public static final int JNI_USER_CREATE = 2;
    public static final int JNI_USER_CLOSE = 3;
    public static final int JNI_PAY_FAIL = 4; // 支付失败
    public static final int JNI_PAY_SUCCESS = 5; // 支付成功
    public static final int JNI_COPY_STRING = 16;
    public static final int JNI_CHECK_HUAWEI_ORDER = 17;
    public static final int JNI_PAY_HUAWEI_ORDER = 18;
    public static final int JNI_REMOVE_HUAWEI_ORDER = 19;
    public static final int JNI_AGREE_YSQX = 23; // 权限
    public static final int OPEN_URL = 24; // 打开链接
    public static final int JNI_DOWN_SERVER = 21;


    static void doJavaAction(int code){
        System.out.println("我是doJavaAction :"+code);
        CocosAppActivity.sContext.doAction(code);
    }
    /**
     * The json argument is not read; only the code is forwarded, the same as in doJavaAction.
     */
    static void doJavaActionByParams(int code,String json){
        System.out.println("我是doJavaAction :"+code);
        CocosAppActivity.sContext.doAction(code);
    }

    public static native void doCAction(int code);

}
