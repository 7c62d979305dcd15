/*
 * Platform state shared across the SDK: the payment plugin chosen for the current order.
 */
package com.peltetra.framework.controller.impl;

public class RSDKPlatform {
    private static RSDKPlatform instance;
    private String currentPayPluginId = "";

    public static RSDKPlatform getInstance() {
        if (instance == null) {
            instance = new RSDKPlatform();
        }
        return instance;
    }

    public void setCurrentPayPluginId(String pluginId) {
        currentPayPluginId = pluginId;
    }
}
