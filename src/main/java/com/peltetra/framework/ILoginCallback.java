/*
 * Result of an SDK init or login step: a code and a message or JSON body.
 */
package com.peltetra.framework;

public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
