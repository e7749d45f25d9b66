/*
 * Stand-in for the Cocos2d-x engine's Java activity, which is not part of this project: it keeps
 * the current context, readies Cocos2dxHelper and gives the hooks that the game's activities
 * override. No native library is loaded and no renderer is built.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }

    public void doAction(int code) {
    }

    public void startPay(int pay, String productId) {
    }
}
