/*
 * Connects the plugin framework to Firebase Cloud Messaging. Constructing an instance stores the
 * activity and the instance in static fields, subscribes to the topic named by the developer
 * setting push_alias, hands the instance to FcmService and starts an asynchronous token request.
 * Each token that becomes known, from that request or from startPush, goes through
 * sendRegistrationToServer. That method reports the token as JSON to PushWrapper under the
 * instance held in mPush.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFcm implements InterfacePush {

    protected static String TAG = "PushFcm";
    private String topic;
    /**
     * Holds the most recently constructed instance; sendRegistrationToServer reports under
     * whatever it holds when its runnable runs.
     */
    public static InterfacePush mPush = null;
    public static Activity mAct = null;
    /**
     * Last token seen, shared by the completion callback and startPush so startPush can skip the
     * fallback lookup.
     */
    public static String Token;
    /**
     * Static, so setDebugMode on any instance turns LogD on or off for all of them; LogE logs
     * regardless.
     */
    private static boolean isDebug = false;

    public PushFcm(Context mContext) {
        Log.d(TAG, "PushFcm() invoked!");
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mAct = (Activity) mContext;
        // Set before configDeveloperInfo so that any token report started from here on is
        // attributed to this instance.
        mPush = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    public static InterfacePush getInstence() {
        // Builds a new instance only when none exists, using whatever activity mAct holds at that
        // moment.
        if (mPush == null)
            mPush = new PushFcm(mAct);
        return mPush;
    }

    protected static void LogD(String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }

    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        topic = cpInfo.get("push_alias");
        FcmService.setfPush(this);
        subscribeTopic(topic);
        // The token arrives later on the task's completion listener; configDeveloperInfo returns
        // before it does.
        checkFreshToken();
    }

    private void checkFreshToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure Token keeps its previous value and nothing is reported.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Token = token;
                        LogD("checkFreshToken is invoked! Refreshed token:" + token);
                        sendRegistrationToServer(token);
                    }
                });
    }

    /**
     * 訂閱指定的 topic 方法
     *
     * @param topic topic 主題
     */
    public void subscribeTopic(String topic) {
        Log.d(TAG, "subscribeTopic: " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * 取消訂閱指定的 topic 方法
     *
     * @param topic topic 主題
     */
    public void unSubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        this.isDebug = isDebug;
    }

    @Override
    public void startPush() {
        // Falls back to the synchronous FirebaseInstanceId lookup only when the asynchronous
        // request has not stored a token yet.
        if (Token == null) {
            Token = FirebaseInstanceId.getInstance().getToken();
        }
        Log.d(TAG, "startPush() invoked!");
        // When no token is known, the report carries the string 0, so the receiver always gets a
        // non-null value.
        sendRegistrationToServer((Token == null) ? "0" : Token);
    }

    @Override
    public void closePush() {

    }

    @Override
    public void setAlias(String alias) {
        Log.d(TAG, "setAlias( " + alias + " ) invoked!");
    }

    @Override
    public void delAlias(String alias) {
        Log.d(TAG, "delAlias() invoked!");
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        if (tags.isEmpty() || tags == null) {

        } else {

        }
    }

    @Override
    public void delTags(ArrayList<String> delTags) {
        if (delTags.isEmpty() || delTags == null) {

        } else {

        }
    }

    @Override
    public String getPluginId() {
        return "700021";
    }

    @Override
    public String getPluginVersion() {
        return "1";
    }

    @Override
    public String getSDKVersion() {
        return "17.3.4";
    }

    public static void sendRegistrationToServer(final String googlePushToken) {
        // Hands the report to PluginWrapper.postOnMainThread instead of calling PushWrapper
        // directly; a JSONException while building it is only printed.
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("googlePushToken", googlePushToken);
                    // Action code 1 with a body such as {"googlePushToken":"0"} when startPush
                    // found no token.
                    PushWrapper.onActionResult(mPush, 1, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
