/*
 * A user plugin (type 2) as PluginWrapper creates it.
 */
package com.peltetra.framework;

public interface InterfaceUser {
    void setDebugMode(boolean isDebug);

    void setGameUserInfo(GameUserInfo info);

    boolean isSupportFunction(String functionName);

    void login();

    boolean isLogined();

    String getUserID();

    String getUserIDPrefix();

    String getUserIDWithPrefix();

    String getLoginUserType();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();
}
