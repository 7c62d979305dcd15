/*
 * Hands push plugin results to the listener the game set.
 */
package com.peltetra.framework;

import com.peltetra.framework.java.RSDKListener;

public class PushWrapper {
    private static RSDKListener listener;

    public static void setListener(RSDKListener rsdkListener) {
        listener = rsdkListener;
    }

    public static void onActionResult(InterfacePush plugin, int code, String msg) {
        if (listener != null) {
            listener.onCallBack(code, msg);
        }
    }
}
