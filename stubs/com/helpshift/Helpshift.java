/*
 * Stand-in for the Helpshift support SDK, which no registry serves. It opens no screen: each call
 * logs which screen was asked for, on which Activity, and the custom issue fields it got as JSON.
 */
package com.helpshift;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class Helpshift {
    private static final String TAG = "Helpshift";

    public static void showConversation(Activity activity, Map<String, Object> config) {
        show("conversation", activity, config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show("FAQs", activity, config);
    }

    private static void show(String screen, Activity activity, Map<String, Object> config) {
        Log.i(TAG, screen + " on " + activity.getClass().getSimpleName() + ": "
                + new JSONObject(config));
    }
}
