/*
 * The user counterpart of RSDKIAP: calls user plugins (type 2) through PluginWrapper by name,
 * and hands results of custom functions to the listener stored under pluginId + method.
 */
package com.peltetra.framework.java;

import com.cyroza.utils.PTLog;
import com.peltetra.framework.PluginWrapper;

import java.util.HashMap;
import java.util.Map;

public class RSDKUser {
    private static RSDKUser _instance;
    private static Map<String, RSDKCustomFunctionListener> stringFunctionListenerContainer = new HashMap<>();

    private RSDKUser() {}

    public static RSDKUser getInstance() {
        if (null == _instance) {
            synchronized (RSDKUser.class) {
                if (null == _instance) {
                    _instance = new RSDKUser();
                }
            }
        }
        return _instance;
    }

    /**
     * Forwards exactly one parameter; any other count logs an error and calls nothing.
     */
    public void callFunction(String pluginId, String method, RSDKParam... params) {
        if (params != null && params.length == 1) {
            PluginWrapper.callFunctionWithRSDKParam(2, pluginId, method, params[0]);
        } else {
            PTLog.tag("User").e("----------------调用自定义带参数方法时参数不能为null，请检查您的参数----------------");
        }
    }

    public void callStringFunction(String pluginId, final String method, RSDKCustomFunctionListener listener) {
        stringFunctionListenerContainer.put(pluginId + method, listener);
        PTLog.tag("UserFunctionListener").d(pluginId + method);
        PluginWrapper.callFunctionWithRSDKParam(2, pluginId, method, null);
    }

    public static void onCustomFunctionCallBack(String actionPluginIdentifier, String result) {
        RSDKCustomFunctionListener listener = stringFunctionListenerContainer.get(actionPluginIdentifier);
        if (listener != null) {
            listener.onCallBack(result);
        }
    }
}
