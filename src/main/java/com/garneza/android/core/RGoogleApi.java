/*
 * The account client as the framework sees it: one shared instance in front of ApiCenter. init
 * points Constants at the server from the rgoogle_hostname setting before ApiCenter starts. The
 * lifecycle methods that ApiCenter has nothing for are empty.
 */
package com.garneza.android.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class RGoogleApi {
    private static RGoogleApi instance;

    public static RGoogleApi getInstance() {
        if (instance == null) {
            instance = new RGoogleApi();
        }
        return instance;
    }

    public void init(Context context, String appId, String appKey, String domain,
            ApiCenter.ApiInitListener listener) {
        Constants.HOST_ADDRESS = domain;
        Constants.BASE_HOST = domain;
        ApiCenter.getInstance().init(context, appId, appKey, listener);
    }

    public void login(ApiCenter.LoginListener listener) {
        ApiCenter.getInstance().RequestLogin(false, listener);
    }

    public void createNewUser(ApiCenter.LoginListener listener) {
        ApiCenter.getInstance().RequestLogin(true, listener);
    }

    public void loginFB(ApiCenter.LoginListener listener) {
        ApiCenter.getInstance().LoginFB(listener);
    }

    public void switchSocialAccount(String pid, ApiCenter.SwitchListener listener) {
        if ("facebook".equals(pid)) {
            ApiCenter.getInstance().RequestSwitchFacebook(listener);
        } else {
            ApiCenter.getInstance().RequestSwitchGoogle(listener);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        ApiCenter.getInstance().onCreate(savedInstanceState);
    }

    public void onStart() {
        ApiCenter.getInstance().onStart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ApiCenter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
