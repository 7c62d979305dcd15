/*
 * Keeps the game's Activity and the plugins named by the plugins setting: entries
 * type,id,name,className separated by ';', each created by reflection with the Activity as its
 * constructor argument. Types: 1 payment, 2 user, 3 push. Plugin methods are called by name; an
 * unknown plugin or method is logged and skipped. Activity results that the game forwards reach
 * every callback set with setActivityCallback.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peltetra.framework.java.RSDKParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginWrapper {
    private static final String TAG = "PluginWrapper";
    private static Activity sContext;
    /** Plugins by type, then by id in the order of the setting. */
    private static final Map<Integer, Map<String, Object>> sPlugins = new HashMap<>();
    private static final Map<String, String> sPluginNames = new HashMap<>();
    private static final List<IActivityCallback> sActivityCallbacks = new ArrayList<>();

    /**
     * Creates the plugins named by the plugins setting; a new start drops the earlier plugins and
     * activity callbacks.
     */
    public static void init(Activity activity) {
        sContext = activity;
        sPlugins.clear();
        sPluginNames.clear();
        sActivityCallbacks.clear();
        String plugins = Wrapper.getDeveloperInfo().get("plugins");
        if (plugins == null) {
            return;
        }
        for (String entry : plugins.split(";")) {
            try {
                String[] fields = entry.split(",");
                int type = Integer.parseInt(fields[0]);
                Object plugin = Class.forName(fields[3]).getConstructor(Context.class)
                        .newInstance(activity);
                pluginsOf(type).put(fields[1], plugin);
                sPluginNames.put(type + "," + fields[1], fields[2]);
            } catch (Exception e) {
                Log.e(TAG, "plugin not created: " + entry, e);
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs now when called on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMainThread(runnable);
        }
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallbacks.add(callback);
    }

    /** The game forwards its Activity's results here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void callFunctionWithMapToHashtableParam(int type, String pluginId,
            String method, Map<String, String> map) {
        call(type, pluginId, method, new Class<?>[]{Hashtable.class}, new Hashtable<>(map));
    }

    public static void callFunctionWithRSDKParam(int type, String pluginId, String method,
            RSDKParam param) {
        callReturnStringFunctionWithRSDKParam(type, pluginId, method, param);
    }

    /** The plugin's String result, or "" when it returns nothing or the call fails. */
    public static String callReturnStringFunctionWithRSDKParam(int type, String pluginId,
            String method, RSDKParam param) {
        Object result = param == null
                ? call(type, pluginId, method, new Class<?>[0])
                : call(type, pluginId, method, new Class<?>[]{String.class},
                        param.getStringValue());
        return result == null ? "" : result.toString();
    }

    public static String getPluginName(int type, String pluginId) {
        String name = sPluginNames.get(type + "," + pluginId);
        return name == null ? "" : name;
    }

    public static ArrayList<String> getPluginIdList(int type) {
        return new ArrayList<>(pluginsOf(type).keySet());
    }

    public static String getPluginVersion(int type, String pluginId) {
        return callReturnStringFunctionWithRSDKParam(type, pluginId, "getPluginVersion", null);
    }

    public static String getSDKVersion(int type, String pluginId) {
        return callReturnStringFunctionWithRSDKParam(type, pluginId, "getSDKVersion", null);
    }

    private static Map<String, Object> pluginsOf(int type) {
        Map<String, Object> plugins = sPlugins.get(type);
        if (plugins == null) {
            plugins = new LinkedHashMap<>();
            sPlugins.put(type, plugins);
        }
        return plugins;
    }

    private static Object call(int type, String pluginId, String method, Class<?>[] types,
            Object... args) {
        Object plugin = pluginsOf(type).get(pluginId);
        if (plugin == null) {
            Log.e(TAG, "no plugin " + pluginId + " of type " + type + " for " + method);
            return null;
        }
        try {
            return plugin.getClass().getMethod(method, types).invoke(plugin, args);
        } catch (Exception e) {
            Log.e(TAG, "calling " + method + " on plugin " + pluginId + " failed", e);
            return null;
        }
    }
}
