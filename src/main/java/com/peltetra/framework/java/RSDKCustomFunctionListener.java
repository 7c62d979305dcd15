/*
 * Receives the result of a custom plugin function registered through callStringFunction.
 */
package com.peltetra.framework.java;

public interface RSDKCustomFunctionListener {
    void onCallBack(String result);
}
