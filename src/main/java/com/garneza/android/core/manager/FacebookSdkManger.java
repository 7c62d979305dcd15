/*
 * Wraps Facebook Login in one shared instance, like GoogleSdkManger. init registers a
 * CallbackManager with LoginManager; login asks for public_profile and email from the stored
 * Activity, and the host activity forwards its result to onActivityResult, which hands it to the
 * CallbackManager. The registered callback reports to the listener that login saved: the user id,
 * the name and email the SDK already holds, and the access token.
 */
package com.garneza.android.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AuthenticationToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookSdkManger implements SdkManger {
    private static String LOG_TAG = "FacebookSdkManger";

    private static FacebookSdkManger instance = null;
    private CallbackManager callbackManager;
    private Context context;
    private MangerLoginListener listener;

    public static FacebookSdkManger getInstance() {
        if (instance == null) {
            instance = new FacebookSdkManger();
        }
        return instance;
    }

    public void init(Context context) {
        Log.i(LOG_TAG, "FacebookSdkManger init");
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        AccessToken token = result.getAccessToken();
                        Profile profile = Profile.getCurrentProfile();
                        AuthenticationToken idToken = result.getAuthenticationToken();
                        listener.onSuccess(token.getUserId(),
                                profile == null ? "" : profile.getName(),
                                idToken == null ? "" : idToken.getClaims().getEmail(),
                                token.getToken(), "");
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel("facebook login cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        listener.onFail(e.getMessage());
                    }
                });
    }

    public void login(MangerLoginListener listener) {
        this.listener = listener;
        LoginManager.getInstance().logInWithReadPermissions((Activity) context,
                Arrays.asList("public_profile", "email"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
