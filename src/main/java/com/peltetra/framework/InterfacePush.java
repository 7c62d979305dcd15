/*
 * A push plugin (type 3) as PluginWrapper creates it.
 */
package com.peltetra.framework;

import java.util.ArrayList;

public interface InterfacePush {
    void setDebugMode(boolean isDebug);

    void startPush();

    void closePush();

    void setAlias(String alias);

    void delAlias(String alias);

    void setTags(ArrayList<String> tags);

    void delTags(ArrayList<String> delTags);

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();
}
