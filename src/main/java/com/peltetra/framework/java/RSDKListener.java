/*
 * Receives plugin results: a code and a message.
 */
package com.peltetra.framework.java;

public interface RSDKListener {
    void onCallBack(int code, String msg);
}
