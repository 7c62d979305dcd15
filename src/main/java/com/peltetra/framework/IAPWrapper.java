/*
 * Sends an order to the payment control server named by its own server_url value.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {
    /** The post always runs off the main thread; RSDKIAP passes false for the flag. */
    public static void sendPaymentToServer(Context context, Hashtable<String, String> params,
            boolean flag, SdkHttpListener listener) {
        UserWrapper.postForm(params.get("server_url"), params, listener);
    }
}
