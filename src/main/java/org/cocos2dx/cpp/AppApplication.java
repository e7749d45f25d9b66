/*
 * Application subclass with a static MiAppInfo slot; its onCreate only calls the framework's.
 */
package org.cocos2dx.cpp;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class AppApplication extends Application {
    public static MiAppInfo appInfo;
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
