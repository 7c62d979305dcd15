/*
 * Turns every callback of the login, account-API, IAP and custom-function listeners into one text
 * line in a blocking queue, so a test can assert on them in arrival order from the test thread.
 * Each line starts with its kind (success, failed, cancel, fail, user) and code. onCallBack lines
 * have no kind word, and the single-string one records its result as it is.
 */
package com.peltetra.testing;

import com.garneza.android.core.ApiCenter;
import com.garneza.android.core.ApiUser;
import com.peltetra.example.GameHost;
import com.peltetra.framework.ILoginCallback;
import com.peltetra.framework.java.RSDKCustomFunctionListener;
import com.peltetra.framework.java.RSDKListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Records each callback as one line, "kind code message", and hands them out in order. */
public class Recorder implements ILoginCallback, ApiCenter.ApiInitListener, ApiCenter.LoginListener,
        ApiCenter.BindListener, ApiCenter.SwitchListener, ApiCenter.UnbindListener, RSDKListener,
        RSDKCustomFunctionListener {
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Volatile so an ApiUser written by a callback on another thread is seen by the test thread.
     */
    public volatile ApiUser user;

    /** The next line, running the main looper until it comes. */
    public String next() throws InterruptedException {
        // Runs the main looper until a line is queued, so callbacks posted to it get delivered.
        GameHost.await(() -> !lines.isEmpty());
        return lines.poll();
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    @Override public void onSuccessed(int code, String msg) { lines.add("success " + code + " " + msg); }
    @Override public void onFailed(int code, String msg) { lines.add("failed " + code + " " + msg); }
    @Override public void onSuccess(String msg) { lines.add("success " + msg); }
    /**
     * Keeps the whole ApiUser for tests that need more than the id and bind list on the line.
     */
    @Override public void onSuccess(ApiUser apiUser) { user = apiUser; lines.add("user " + apiUser.id + " " + apiUser.bindList); }
    @Override public void onCancel(String msg) { lines.add("cancel " + msg); }
    @Override public void onFail(String msg) { lines.add("fail " + msg); }
    @Override public void onCancel(String code, String msg) { lines.add("cancel " + code + " " + msg); }
    @Override public void onFail(String code, String msg) { lines.add("fail " + code + " " + msg); }
    @Override public void onCallBack(int code, String msg) { lines.add(code + " " + msg); }
    @Override public void onCallBack(String result) { lines.add(result); }
}
