/*
 * The start: the game calls init with its Activity and its settings once, before any other SDK
 * call. Wrapper keeps the settings and PluginWrapper creates the plugins they name.
 */
package com.peltetra.framework.java;

import android.app.Activity;

import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.Wrapper;

import java.util.Hashtable;

public class RSDK {
    public static void init(Activity activity, Hashtable<String, String> settings) {
        Wrapper.setDeveloperInfo(settings);
        PluginWrapper.init(activity);
    }

    /** The sub_app_id setting, or "". */
    public static String getSubAppId() {
        return Wrapper.getSetting("sub_app_id");
    }
}
