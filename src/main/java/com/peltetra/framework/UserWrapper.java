/*
 * Verifies an account with the game login server named by the oauth_login_server setting. The
 * account's bind list is kept from the login flow and joined to the server's answer.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.garneza.android.utils.network.OkHttpRequestUtils;
import com.peltetra.Util.SdkHttpListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods are meant to be used in order: getAccessTokenInfo builds the form, getAccessToken posts
 * it, and handlerLoginDataFromServer turns the reply body into a LoginCallbackDataInfo. All
 * members are static, so state is shared process-wide.
 */
public class UserWrapper {
    private static final String TAG = "UserWrapper";
    /**
     * This is a static bind list shared by every login. It stays "" until setCustomData runs, so
     * setCustomData must be called before the reply is handled, or bind_list comes back empty.
     */
    private static String customData = "";

    public static void setCustomData(String data) {
        customData = data;
    }

    /**
     * Hashtable rejects null keys and values, so every one of the thirteen arguments must be
     * non-null or put throws NullPointerException. An empty string is the way to send "no value".
     */
    public static Hashtable<String, String> getAccessTokenInfo(String sdkserver_name,
            String token, String refresh_token, String pid, String nickname, String userType,
            String customData, String login_time, String sign, String platform_sdk_data,
            String ext1, String ext2, String ext3) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("sdkserver_name", sdkserver_name);
        params.put("token", token);
        params.put("refresh_token", refresh_token);
        params.put("pid", pid);
        params.put("nickname", nickname);
        params.put("userType", userType);
        // This customData is the method parameter, which shadows the static field of the same
        // name. The field is not sent here.
        params.put("customData", customData);
        params.put("login_time", login_time);
        params.put("sign", sign);
        params.put("platform_sdk_data", platform_sdk_data);
        params.put("ext1", ext1);
        params.put("ext2", ext2);
        params.put("ext3", ext3);
        return params;
    }

    public static void getAccessToken(Context context, Hashtable<String, String> params,
            SdkHttpListener listener) {
        // The URL is looked up directly rather than through Wrapper.getSetting, so a missing
        // oauth_login_server gives null here rather than "".
        postForm(Wrapper.getDeveloperInfo().get("oauth_login_server"), params, listener);
    }

    /**
     * A reply {"status":"ok","data":{"pid":…,"pid_prefix":…,"user_type":…}} gives the account
     * with the kept bind list; anything else gives null.
     */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
        // The reply string comes from getAccessToken's SdkHttpListener.onResponse, which postForm
        // calls on a background thread. So this parse runs on whatever thread the caller uses.
        try {
            JSONObject reply = new JSONObject(response);
            // optString yields "" when status is absent, so a reply with no status is refused just
            // like {"status":"fail"}.
            if (!"ok".equals(reply.optString("status"))) {
                Log.e(TAG, "login refused: " + response);
                return null;
            }
            // A missing data object or pid throws JSONException and returns null through the
            // catch. pid_prefix and user_type fall back to "" instead.
            JSONObject data = reply.getJSONObject("data");
            LoginCallbackDataInfo info = new LoginCallbackDataInfo();
            info.pid = data.getString("pid");
            info.pid_prefix = data.optString("pid_prefix");
            info.user_type = data.optString("user_type");
            info.bind_list = customData;
            return info;
        } catch (JSONException e) {
            Log.e(TAG, "unreadable login reply: " + response, e);
            return null;
        }
    }

    /** POSTs the params as a form off the main thread and reports the body or onError(). */
    static void postForm(final String url, final Map<String, String> params,
            final SdkHttpListener listener) {
        // A fresh thread is started for each call, and both listener callbacks run on it. A
        // listener that touches views must post back to the main thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    // Copying into a HashMap<String, Object> adapts the String map to the type
                    // doPost takes.
                    response = OkHttpRequestUtils.doPost(url, new HashMap<String, Object>(params));
                } catch (Exception e) {
                    Log.e(TAG, "post to " + url + " failed", e);
                    // Any exception from the request ends up here with no detail passed on. The
                    // return keeps onResponse from also firing. onResponse sits outside the try,
                    // so an exception thrown by the listener itself is not turned into onError.
                    listener.onError();
                    return;
                }
                listener.onResponse(response);
            }
        }).start();
    }
}
