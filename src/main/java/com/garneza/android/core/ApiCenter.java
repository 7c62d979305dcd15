/*
 * Client for an account server. One shared instance keeps the app credentials and device
 * identifiers, and every request is signed and sent as a GET through HttpHelper. init must run
 * first: it stores the Context that saveData and getData use and fills the ids that generateUrl
 * puts in every query. Login, bind, unbind and switch flows share one path: an optional Facebook
 * or Google sign-in through the manager singletons, then a request carrying the stored login_token
 * and user_id, then a reply that succeeds only when ret is 0 and msg is "success". user_id and
 * login_token live in the private preferences file api_data and carry the session between calls.
 */
package com.garneza.android.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garneza.android.core.manager.FacebookSdkManger;
import com.garneza.android.core.manager.GoogleSdkManger;
import com.garneza.android.core.manager.SdkManger;
import com.garneza.android.utils.NotProguard;
import com.garneza.android.utils.ReflectBugly;
import com.garneza.android.utils.network.HttpHelper;
import com.peltetra.Util.MD5Util;
import com.peltetra.Util.devicehelper.DeviceHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCenter implements NotProguard {
    private static String LOG_TAG = "ApiCenter";

    /**
     * Receives the result of RequestLogin and LoginFB. onFail gets either a server message, an
     * exception message or the JSON built by requestErrMsg.
     */
    public interface LoginListener {
        void onSuccess(ApiUser user);

        void onCancel(String msg);

        void onFail(String msg);
    }

    /**
     * onCancel carries a code: "7" when the provider sign-in is cancelled, or the server's ret as
     * text when the server rejects the bind.
     */
    public interface BindListener {
        void onSuccess(ApiUser user);

        void onCancel(String code, String msg);

        void onFail(String msg);
    }

    /**
     * Codes callers see: 1001 unreadable reply, 1002 request failure, 1003 sign-in cancelled, 1004
     * sign-in failed. Server rejections pass the server's own ret and msg.
     */
    public interface SwitchListener {
        void onSuccess(ApiUser user);

        void onCancel(String code, String msg);

        void onFail(String code, String msg);
    }

    public interface AccessDataCallback {
        void ok(String data);
    }

    public interface ApiInitListener {
        void onSuccess(String msg);

        void onFail(String msg);
    }

    public interface UnbindListener {
        void onSuccess(ApiUser user);

        void onFail(String msg);
    }

    /**
     * Created on the first getInstance call; every method reads and writes this one object's
     * fields.
     */
    private static ApiCenter instance;
    private Context mContext;

    public String lang;
    public String appId;
    public String appKey;
    public String appVersion;
    public String udid;
    public String udidAndroidIdRaw;
    public String udidAndroidIdTurned;
    public String udidUuid = "";
    /**
     * Starts empty and is filled only when DeviceHelper.accessAdId reports back, so requests built
     * before that carry an empty udid_adid.
     */
    public String udidAdid = "";
    private String googleServerClientId;

    public static ApiCenter getInstance() {
        if (instance == null) {
            instance = new ApiCenter();
        }
        return instance;
    }

    public void init(final Context context, final String appId, final String appKey,
            final ApiInitListener listener) {
        // Any exception, such as getPackageInfo failing to find the package, is printed and
        // swallowed, and the listener gets no call from this path.
        try {
            this.appId = appId;
            this.appKey = appKey;
            mContext = context;

            lang = Locale.getDefault().getLanguage();

            FacebookSdkManger.getInstance().init(mContext);
            GoogleSdkManger.getInstance().init(mContext);

            udidAndroidIdRaw = DeviceHelper.getAndroidId(context);
            udidAndroidIdTurned = DeviceHelper.getAndroidIDTurned(context);
            udid = DeviceHelper.getUdid(context);
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Joins name and code: versionName 1.2 and versionCode 7 give 1.2_7.
            appVersion = info.versionName + "_" + info.versionCode;

            // Both callbacks of the /init request are empty, so its reply has no effect here.
            String url = generateUrl("/init", null);
            HttpHelper.get(url, new HttpHelper.HttpRequestCallback() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFail(String err) {
                }
            });

            // listener.onSuccess waits for the advertising-id callback, not the /init request, and
            // runs just after udidAdid is assigned.
            DeviceHelper.accessAdId(context, new DeviceHelper.AccessDataCallback() {
                @Override
                public void ok(String data) {
                    udidAdid = data;
                    listener.onSuccess("init success");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RequestLogin(boolean accountSwitch, final LoginListener listener) {
        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        // accountSwitch true always registers with switch_new=1. Otherwise a stored token and user
        // id, both non-empty, use /login, and anything less registers a new account.
        if (accountSwitch == true) {
            params.put("switch_new", "1");
            url = generateUrl("/register", params);
        } else {
            if (!TextUtils.isEmpty(getInstance().getData("login_token"))
                    && !TextUtils.isEmpty(getInstance().getData("user_id"))) {
                params.put("login_token", getInstance().getData("login_token"));
                params.put("user_id", getInstance().getData("user_id"));
                url = generateUrl("/login", params);
            } else {
                url = generateUrl("/register", params);
            }
        }

        HttpHelper.get(url, new HttpHelper.HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int ret = dataJson.optInt("ret");
                    String msg = dataJson.optString("msg");
                    if (0 == ret && "success".equals(msg)) {
                        // data is read as a string and parsed again, so this works whether the
                        // server sends a nested object or an object encoded as a string.
                        dataJson = new JSONObject(dataJson.optString("data"));
                        ApiUser user = new ApiUser();
                        user.id = dataJson.optString("user_id");
                        user.token = dataJson.optString("login_token");
                        user.bindList = dataJson.optString("bind_list");

                        // bind_list must parse as a JSON array. Every entry needs tp_name, and
                        // facebook or googlegame entries also need tp_id and display_name. A
                        // missing field makes getString throw, which fails the whole login.
                        JSONArray bindListJson = new JSONArray(user.bindList);
                        for (int index = 0; index < bindListJson.length(); ++index) {
                            JSONObject bindInfoJson = (JSONObject) (bindListJson.get(index));
                            if ("facebook".equals(bindInfoJson.getString("tp_name"))) {
                                user.facebookAccount = new ApiUser.FacebookAccount();
                                user.facebookAccount.id = bindInfoJson.getString("tp_id");
                                user.facebookAccount.displayName = bindInfoJson
                                        .getString("display_name");
                            }
                            if ("googlegame".equals(bindInfoJson.getString("tp_name"))) {
                                user.googleAccount = new ApiUser.GoogleAccount();
                                user.googleAccount.id = bindInfoJson.getString("tp_id");
                                user.googleAccount.displayName = bindInfoJson
                                        .getString("display_name");
                            }
                        }
                        // Only a successful reply saves the session; later login, bind, unbind and
                        // switch requests send these two keys back.
                        saveData("user_id", user.id);
                        saveData("login_token", user.token);
                        ReflectBugly.putUserData(mContext, "SDKUserID", user.id);
                        listener.onSuccess(user);
                    } else {
                        // A rejection or parse error clears the stored token, so the next
                        // non-switch RequestLogin falls back to /register.
                        clearUserData();
                        listener.onFail("try agent");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail(e.getMessage());
                    clearUserData();
                }
            }

            @Override
            public void onFail(String err) {
                listener.onFail(requestErrMsg(err));
                clearUserData();
            }
        });
    }

    public void clearUserData() {
        // Empties only login_token; user_id stays stored. RequestLogin needs both to use /login,
        // so it registers instead.
        saveData("login_token", "");
    }

    /**
     * Builds the full GET URL: fixed app and device fields, the current time t and the signature
     * s, then the caller's params. s is the MD5 of appId, timestamp and appKey joined as text:
     * appId 10, t 123 and appKey k hash "10123k". Only the extra params' values are URL-encoded,
     * and they follow HashMap order, which is not fixed.
     */
    private String generateUrl(String subUrl, Map<String, String> params) {
        long timestamp = System.currentTimeMillis();

        StringBuilder url = new StringBuilder();
        url.append(Constants.HOST_ADDRESS + subUrl);
        url.append("?app_id=" + appId);
        url.append("&udid=" + udid);
        url.append("&udid_android_id_raw=" + udidAndroidIdRaw);
        url.append("&udid_android_id_turned=" + udidAndroidIdTurned);
        url.append("&udid_uuid=" + udidUuid);
        url.append("&udid_adid=" + udidAdid);
        url.append("&os=Android");
        url.append("&lang=" + lang);
        url.append("&app_version=" + appVersion);
        url.append("&t=" + timestamp);
        url.append("&s=" + MD5Util.md5(appId + timestamp + appKey));

        if (params != null) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> e = it.next();
                url.append("&" + e.getKey() + "="
                        + toURLEncoded(e.getValue()));
            }
        }
        return url.toString();
    }

    /**
     * Null or empty input gives an empty string, so the URL still gets key=. Encoding is form
     * style: "a b&c" becomes "a+b%26c". An encoding error is logged and also returns an empty
     * string.
     */
    public String toURLEncoded(String value) {
        try {
            if (value == null || value.equals(""))
                return "";

            return URLEncoder.encode(new String(value.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            Log.e(LOG_TAG,
                    "toURLEncoded error:" + value
                            + ",Message:" + e.getMessage());
        }
        return "";
    }

    public void RequestBindFacebook(final BindListener listener) {
        // Logging out first forces a fresh provider sign-in, so the bind uses the account picked
        // now. A cancel maps to code "7".
        FacebookSdkManger.getInstance().logout();
        FacebookSdkManger.getInstance().login(new SdkManger.MangerLoginListener() {
            @Override
            public void onSuccess(String tpId, String displayName, String email, String idToken,
                    String authCode) {
                sendBindDataToServer("facebook", tpId, displayName, email, idToken, authCode,
                        listener);
            }

            @Override
            public void onCancel(String msg) {
                listener.onCancel("7", msg);
            }

            @Override
            public void onFail(String msg) {
                listener.onFail(msg);
            }
        });
    }

    /**
     * Unlike the bind and switch flows, no logout runs first. Success goes to the LoginListener
     * overload of sendSwitchDataToServer, which stores the returned session.
     */
    public void LoginFB(final LoginListener listener) {
        FacebookSdkManger.getInstance().login(new SdkManger.MangerLoginListener() {
            @Override
            public void onSuccess(String tpId, String displayName, String email, String idToken,
                    String authCode) {
                sendSwitchDataToServer("facebook", tpId, displayName, email, idToken, authCode,
                        listener);
            }

            @Override
            public void onCancel(String msg) {
                listener.onCancel(msg);
            }

            @Override
            public void onFail(String msg) {
                listener.onFail(msg);
            }
        });
    }

    /**
     * Links a third-party account to the stored user, sent as master_user_id along with the
     * current token. Success returns only the id and bind list and saves nothing locally. A server
     * rejection goes to onCancel with the server's ret and msg; only parse and transport errors
     * reach onFail.
     */
    private void sendBindDataToServer(String tpName, String tpId, String displayName,
            String email, String idToken, String authCode, final BindListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", getInstance().getData("login_token"));
        params.put("master_user_id", getInstance().getData("user_id"));
        params.put("tp_name", tpName);
        params.put("tp_id", tpId);
        params.put("display_name", displayName);
        params.put("email", email);
        params.put("id_token", idToken);
        params.put("auth_code", authCode);
        String url = generateUrl("/bind", params);
        HttpHelper.get(url, new HttpHelper.HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int ret = dataJson.optInt("ret");
                    String msg = dataJson.optString("msg");
                    if (ret == 0 && "success".equals(msg)) {
                        dataJson = new JSONObject(dataJson.optString("data"));
                        ApiUser user = new ApiUser();
                        user.id = dataJson.optString("user_id");
                        user.bindList = dataJson.optString("bind_list");
                        listener.onSuccess(user);
                    } else {
                        listener.onCancel(dataJson.optString("ret"), dataJson.optString("msg"));
                    }
                } catch (Exception e) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String err) {
                listener.onFail(requestErrMsg(err));
            }
        });
    }

    /**
     * Asks the server to move the session to the account tied to the third-party id. On success
     * the stored user_id decides the result: the same id counts as a cancel, and a different id
     * replaces both stored values.
     */
    private void sendSwitchDataToServer(String tpName, String tpId, String displayName,
            String email, String idToken, String authCode, final SwitchListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", getInstance().getData("login_token"));
        params.put("master_user_id", getInstance().getData("user_id"));
        params.put("tp_name", tpName);
        params.put("tp_id", tpId);
        params.put("display_name", displayName);
        params.put("email", email);
        params.put("id_token", idToken);
        params.put("auth_code", authCode);
        String url = generateUrl("/switching", params);
        HttpHelper.get(url, new HttpHelper.HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int ret = dataJson.optInt("ret");
                    String msg = dataJson.optString("msg");
                    if (ret == 0 && "success".equals(msg)) {
                        dataJson = new JSONObject(dataJson.optString("data"));
                        ApiUser user = new ApiUser();
                        user.id = dataJson.optString("user_id");
                        user.token = dataJson.optString("login_token");
                        user.bindList = dataJson.optString("bind_list");
                        String oldUserId = getData("user_id");
                        // getData gives an empty string for a missing key, so with no stored user
                        // any returned id counts as a real switch.
                        if (oldUserId.equals(user.id)) {
                            Log.i(LOG_TAG, "switch CANCEL because same account");
                            // The fresh token is saved even though the switch is reported as a
                            // cancel. The code passed below is the server's ret, which is "0"
                            // here, since only ret 0 reaches this branch.
                            saveData("login_token", user.token);
                            listener.onCancel(String.valueOf(ret), "switch to same account");
                        } else {
                            Log.i(LOG_TAG, "switch SUCCESS");
                            saveData("user_id", user.id);
                            saveData("login_token", user.token);
                            listener.onSuccess(user);
                        }
                    } else {
                        listener.onFail(dataJson.optString("ret"), dataJson.optString("msg"));
                    }
                } catch (Exception e) {
                    listener.onFail("1001", e.getMessage());
                }
            }

            @Override
            public void onFail(String err) {
                listener.onFail("1002", requestErrMsg(err));
            }
        });
    }

    /**
     * Sends the same request as the SwitchListener version, but success always stores the returned
     * id and token and reports a login, with no same-account check. Failures carry only a message.
     */
    private void sendSwitchDataToServer(String tpName, String tpId, String displayName,
            String email, String idToken, String authCode, final LoginListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", getInstance().getData("login_token"));
        params.put("master_user_id", getInstance().getData("user_id"));
        params.put("tp_name", tpName);
        params.put("tp_id", tpId);
        params.put("display_name", displayName);
        params.put("email", email);
        params.put("id_token", idToken);
        params.put("auth_code", authCode);
        String url = generateUrl("/switching", params);

        HttpHelper.get(url, new HttpHelper.HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int ret = dataJson.optInt("ret");
                    String msg = dataJson.optString("msg");
                    if (ret == 0 && "success".equals(msg)) {
                        dataJson = new JSONObject(dataJson.optString("data"));
                        ApiUser user = new ApiUser();
                        user.id = dataJson.optString("user_id");
                        user.token = dataJson.optString("login_token");
                        user.bindList = dataJson.optString("bind_list");
                        Log.i(LOG_TAG, "login SUCCESS");
                        saveData("user_id", user.id);
                        saveData("login_token", user.token);
                        listener.onSuccess(user);
                    } else {
                        listener.onFail(dataJson.optString("msg"));
                    }
                } catch (Exception e) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String err) {
                listener.onFail(requestErrMsg(err));
            }
        });
    }

    public void RequestBindGoogle(final BindListener listener) {
        // Sign-in starts only inside the logout callback, so the previous Google session is gone
        // before a new account is picked. The bind is sent with tp_name googlegame.
        GoogleSdkManger.getInstance().logout(new SdkManger.LogoutListener() {
            @Override
            public void onComplete() {
                GoogleSdkManger.getInstance().login(new SdkManger.MangerLoginListener() {
                    @Override
                    public void onSuccess(String tpId, String displayName, String email,
                            String idToken, String authCode) {
                        sendBindDataToServer("googlegame", tpId, displayName, email, idToken,
                                authCode, listener);
                    }

                    @Override
                    public void onCancel(String msg) {
                        listener.onCancel("7", msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        listener.onFail(msg);
                    }
                });
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to both managers, whatever the requestCode.
        GoogleSdkManger.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookSdkManger.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * type is sent unchanged as tp_name, the same field that carries facebook or googlegame when
     * binding. Success returns the user id and the remaining bind list; nothing is stored locally.
     */
    public void RequestUnbind(String type, final UnbindListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_token", getInstance().getData("login_token"));
        params.put("master_user_id", getInstance().getData("user_id"));
        params.put("tp_name", type);
        String url = generateUrl("/unbind", params);
        HttpHelper.get(url, new HttpHelper.HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    int ret = dataJson.optInt("ret");
                    String msg = dataJson.optString("msg");
                    if (ret == 0 && "success".equals(msg)) {
                        dataJson = new JSONObject(dataJson.optString("data"));
                        ApiUser user = new ApiUser();
                        user.id = dataJson.optString("user_id");
                        user.bindList = dataJson.optString("bind_list");
                        listener.onSuccess(user);
                    } else {
                        listener.onFail(dataJson.optString("msg"));
                    }
                } catch (Exception e) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String err) {
                listener.onFail(requestErrMsg(err));
            }
        });
    }

    public void RequestSwitchGoogle(final SwitchListener listener) {
        // Uses the same logout-then-login order as RequestBindGoogle. Provider cancel and failure
        // map to 1003 and 1004 before any request is sent.
        GoogleSdkManger.getInstance().logout(new SdkManger.LogoutListener() {
            @Override
            public void onComplete() {
                GoogleSdkManger.getInstance().login(new SdkManger.MangerLoginListener() {
                    @Override
                    public void onSuccess(String tpId, String displayName, String email,
                            String idToken, String authCode) {
                        sendSwitchDataToServer("googlegame", tpId, displayName, email, idToken,
                                authCode, listener);
                    }

                    @Override
                    public void onCancel(String msg) {
                        listener.onCancel("1003", msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        listener.onFail("1004", msg);
                    }
                });
            }
        });
    }

    public void RequestSwitchFacebook(final SwitchListener listener) {
        // Facebook logout takes no callback, so login starts right after it returns.
        FacebookSdkManger.getInstance().logout();
        FacebookSdkManger.getInstance().login(new SdkManger.MangerLoginListener() {
            @Override
            public void onSuccess(String tpId, String displayName, String email, String idToken,
                    String authCode) {
                sendSwitchDataToServer("facebook", tpId, displayName, email, idToken, authCode,
                        listener);
            }

            @Override
            public void onCancel(String msg) {
                listener.onCancel("1003", msg);
            }

            @Override
            public void onFail(String msg) {
                listener.onFail("1004", msg);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void saveData(String key, String data) {
        // Writes to the private preferences file api_data, and commit writes synchronously before
        // returning. mContext comes from init, so init must have run.
        SharedPreferences bindInfo = mContext.getSharedPreferences("api_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = bindInfo.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public String getData(String key) {
        SharedPreferences sp = mContext.getSharedPreferences("api_data",
                Context.MODE_PRIVATE);
        // Missing keys read as an empty string, which the TextUtils.isEmpty checks in RequestLogin
        // rely on.
        return sp.getString(key, "");
    }

    private String requestErrMsg(String err) {
        // Wraps a transport error as JSON: err "timeout" gives code -2 and msg "timeout". A null
        // err becomes an empty msg, and a JSON failure returns an empty string.
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", -2);
            jo.put("msg", err == null ? "" : err);
            return jo.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
