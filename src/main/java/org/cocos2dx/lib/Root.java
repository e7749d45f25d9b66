package org.cocos2dx.lib;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: an su binary in one of its usual places, or a build signed
 * with test-keys.
 */
public class Root {
    static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    public boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
