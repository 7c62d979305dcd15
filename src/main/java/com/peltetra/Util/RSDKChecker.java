/*
 * Reports a wrong call by the game: logs the message at error level and shows it in a Toast on
 * the main thread.
 */
package com.peltetra.Util;

import android.util.Log;
import android.widget.Toast;

import com.peltetra.framework.PluginWrapper;

public class RSDKChecker {
    private static final String TAG = "RSDKChecker";

    public static void showErrorMessage(final String msg) {
        Log.e(TAG, msg);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PluginWrapper.getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
