/*
 * Result of a request to a game server: the reply body, or an error.
 */
package com.peltetra.Util;

public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
