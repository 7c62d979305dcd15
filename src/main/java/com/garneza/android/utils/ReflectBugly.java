/*
 * Reaches Bugly's CrashReport by reflection, so the SDK needs no Bugly dependency. When the app
 * does not ship Bugly, each call does nothing.
 */
package com.garneza.android.utils;

import android.content.Context;
import android.util.Log;

public class ReflectBugly {
    private static final String TAG = "ReflectBugly";

    public static void putUserData(Context context, String key, String value) {
        call("putUserData", new Class<?>[]{Context.class, String.class, String.class},
                context, key, value);
    }

    public static void postCatchedException(Throwable throwable) {
        call("postCatchedException", new Class<?>[]{Throwable.class}, throwable);
    }

    private static void call(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName("com.tencent.bugly.crashreport.CrashReport")
                    .getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            Log.d(TAG, method + " skipped: " + e);
        }
    }
}
