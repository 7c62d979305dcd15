/*
 * The game login server's answer for a verified account, with the account's bind list as text.
 * toString gives it as one JSON object, which RgoogleWrapper parses.
 */
package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallbackDataInfo {
    public String pid = "";
    public String pid_prefix = "";
    public String user_type = "";
    public String bind_list = "";

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", pid);
            json.put("pid_prefix", pid_prefix);
            json.put("user_type", user_type);
            json.put("bind_list", bind_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
