/*
 * Holds the settings the game hands to RSDK.init. A missing value reads as "".
 */
package com.peltetra.framework;

import java.util.Hashtable;

public class Wrapper {
    private static Hashtable<String, String> developerInfo = new Hashtable<>();

    public static void setDeveloperInfo(Hashtable<String, String> settings) {
        developerInfo = settings;
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        return developerInfo;
    }

    /** The custom_params setting, e.g. payment_control_url=http://… */
    public static String getCustomParam() {
        return getSetting("custom_params");
    }

    /** The setting named sdkServerName + "_sub_app_id". */
    public static String getChannelParm_r_sub_app_id(String sdkServerName) {
        return getSetting(sdkServerName + "_sub_app_id");
    }

    /** One setting, or "" when the game gave none. */
    public static String getSetting(String key) {
        String value = developerInfo.get(key);
        return value == null ? "" : value;
    }
}
