/*
 * Implements the user plugin interface only to reach Helpshift customer support; the login and
 * identity methods do nothing or return null and false. showChatService and showFAQs both turn a
 * JSON string of role data into a custom issue field map with generateCIF. They pass that map to
 * Helpshift with the activity saved by the constructor. generateCIF relies on dropDownTier to
 * bucket the paid total and on dateFormat to render the register time. Any error while building
 * the map is printed, and the Helpshift screen is then not opened.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.helpshift.Helpshift;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Helpshift User Plugin
 */

public class UserHelpshift implements InterfaceUser {
    private static final String TAG = "UserHelpshift";
    /**
     * Static, so the most recent constructor call decides which activity Helpshift screens open
     * on.
     */
    private static Activity mActivity = null;

    public UserHelpshift(Context mContext) {
        Log.d(TAG, "UserHelpshift: initial!");
        mActivity = (Activity) mContext;
    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }


    @Override
    public void setGameUserInfo(GameUserInfo info) {
    }

    public void isCustomerServicePlugin() {
    }

    public void showChatService(String data) {
        Log.i(TAG, "showChatService: DATA: " + data);
        try {
            Map<String, Object> config = generateCIF(data);
            Log.i(TAG, "logEvent: HelpShift showConversation");
            Helpshift.showConversation(mActivity, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFAQs(String data) {
        Log.i(TAG, "showFAQs: DATA: " + data);
        try {
            Map<String, Object> config = generateCIF(data);
            Log.i(TAG, "logEvent: HelpShift showConversation");
            Helpshift.showFAQs(mActivity, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether this plugin has a public method with the given name.
     *
     * @return true if supported, false otherwise
     */
    @Override
    public boolean isSupportFunction(String functionName) {

        Log.d(TAG,
                "isSupportFunction(" + functionName + ") invoked!");

        // getMethods lists every public method, including those inherited from Object, so names
        // like toString also return true; only the name is compared, not the parameters.
        Method[] m = (UserHelpshift.class).getMethods();
        for (Method item : m) {
            if (item.getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> generateCIF(final String data) throws JSONException, UnsupportedOperationException, ClassCastException, IllegalArgumentException, NullPointerException {
        // Throws JSONException when data is not a JSON object; both callers catch it.
        JSONObject roleData = new JSONObject(data);

        Map<String, Object> metaData = new HashMap<>();

        Map<String, Object> userIdMap = new HashMap<>();
        userIdMap.put("type", "singleline");
        // roleId, roleName, zoneId, registerTime and totalPaid must be JSON strings or absent,
        // since a number there makes the cast throw ClassCastException; level alone goes through
        // String.valueOf, so a number works and a missing key becomes the text null.
        userIdMap.put("value", (String) roleData.opt("roleId"));
        Map<String, Object> userNameMap = new HashMap<>();
        userNameMap.put("type", "singleline");
        userNameMap.put("value", (String) roleData.opt("roleName"));
        Map<String, Object> roleLevelMap = new HashMap<>();
        roleLevelMap.put("type", "number");
        roleLevelMap.put("value", String.valueOf(roleData.opt("level")));
        Map<String, Object> serverIdMap = new HashMap<>();
        serverIdMap.put("type", "number");
        serverIdMap.put("value", (String) roleData.opt("zoneId"));
        Map<String, Object> registerTimeMap = new HashMap<>();
        registerTimeMap.put("type", "singleline");
        registerTimeMap.put("value", dateFormat((String) roleData.opt("registerTime")));
        Map<String, Object> totalPaidMap = new HashMap<>();
        totalPaidMap.put("type", "dropdown");
        String res = dropDownTier((String) roleData.opt("totalPaid"));
        Log.i(TAG, "generateCIF: res:" + res);
        totalPaidMap.put("value", res);

        // Each entry is keyed by its issue field name and holds a type and a value.
        metaData.put("game_user_id", userIdMap);
        metaData.put("game_user_name", userNameMap);
        metaData.put("role_level", roleLevelMap);
        metaData.put("server_id", serverIdMap);
        metaData.put("register_time", registerTimeMap);
        metaData.put("payment_tier", totalPaidMap);

        Map<String, Object> config = new HashMap<>();
        // The whole field map is nested under customIssueFields in the config passed to Helpshift.
        config.put("customIssueFields", metaData);

        return config;
    }
    private static final String TUNA = "Tuna";
    private static final String SALMON = "Salmon";
    private static final String SARDINE = "Sardine";
    private static final String WHALE = "Whale";
    private static final String MINNOWS = "Minnows";
    private String dropDownTier(final String totalPaid) {
        // A missing or empty total gives an empty value; non-numeric text throws
        // NumberFormatException out of generateCIF.
        if (totalPaid == null || totalPaid.length() == 0) return "";
        final double doubleTotalPaid = Double.parseDouble(totalPaid);
        // The ranges are half-open: 4.99 is Minnows, 5 is Sardine, 299.99 is Salmon and 1000 or
        // more is Whale, while negative amounts and NaN fall through to UNEXPECTED_VALUE.
        if (doubleTotalPaid >= 0 && doubleTotalPaid < 5) return MINNOWS;
        else if (doubleTotalPaid >=5 && doubleTotalPaid < 50) return SARDINE;
        else if (doubleTotalPaid >=50 && doubleTotalPaid < 300) return SALMON;
        else if (doubleTotalPaid >=300 && doubleTotalPaid < 1000) return TUNA;
        else if (doubleTotalPaid >= 1000) return WHALE;
        else return "UNEXPECTED_VALUE";
    }

    private String dateFormat(final String timeStamp) {
        if (timeStamp == null) return "";
        // Only 10-digit seconds or 13-digit milliseconds are accepted; any other length gives an
        // empty string.
        if ((timeStamp.length() != 10) && (timeStamp.length() != 13)) return "";
        // Seconds become milliseconds by appending three zeros, so a 10-digit value and that value
        // times 1000 format alike.
        String fixedTimeStamp = (timeStamp.length() == 10) ? timeStamp.concat("000") : timeStamp;
        // Uses the default time zone and locale, so the same timestamp can print differently on
        // different devices.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Non-digit text throws NumberFormatException, which the show methods catch.
        long millisecond = Long.parseLong(fixedTimeStamp);
        return ft.format(new Date(millisecond));
    }

    @Override
    public void login() {
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public String getUserID() {
        return null;
    }

    @Override
    public String getUserIDPrefix() {
        return null;
    }

    @Override
    public String getUserIDWithPrefix() {
        return null;
    }

    @Override
    public String getLoginUserType() {
        return null;
    }

    @Override
    public String getPluginId() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }


}
