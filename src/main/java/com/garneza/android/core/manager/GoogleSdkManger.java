/*
 * Wraps Google Sign-In in one shared instance. init builds the sign-in options and client, and
 * login opens the sign-in screen from the stored context. The host activity must forward its
 * result to onActivityResult, which reports the account or the failure to the listener that login
 * saved. logout signs the client out and calls back when done. Both login and logout cast the
 * stored context to Activity, so init must be called first and given an Activity.
 */
package com.garneza.android.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSdkManger implements SdkManger {
    private static String LOG_TAG = "GoogleSdkManger";

    private GoogleSignInOptions gso;
    /**
     * Created on the first getInstance call and kept for the life of the process; all callers
     * share its client, context and listener.
     */
    private static GoogleSdkManger instance = null;
    /**
     * Tags the sign-in request so that onActivityResult ignores results from any other activity
     * the host started.
     */
    private static final int RC_SIGN_IN = 1227;
    private GoogleSignInClient mGoogleSignInClient;
    private Context context;
    private MangerLoginListener listener;

    public static GoogleSdkManger getInstance(){
        if(instance == null){
            instance = new GoogleSdkManger();
        }

        return  instance;
    }

    /**
     * Asks for an ID token and a server auth code tied to server_client_id, on top of the basic
     * profile and email.
     */
    public void init(Context context, String server_client_id) {
        Log.i(LOG_TAG, "GoogleSdkManger init");
        this.context = context;

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(server_client_id)
                .requestServerAuthCode(server_client_id)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        if (mGoogleSignInClient == null) {
            Log.e(LOG_TAG, "GoogleSdkManger init fail");
        }
    }

    /**
     * No server client ID is given here, so no tokens are requested and onActivityResult later
     * passes empty strings for both.
     */
    public void init(Context context) {
        Log.i(LOG_TAG, "GoogleSdkManger init.");
        this.context = context;

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        if (mGoogleSignInClient == null) {
            Log.e(LOG_TAG, "GoogleSdkManger init fail.");
        }
    }

    public void login(MangerLoginListener listener) {
        this.listener = listener;

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity)context).startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == RC_SIGN_IN){
            // A sign-in result that arrives with no pending login listener is dropped without
            // being read.
            if(listener == null) {
                return;
            }

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if(account != null) {
                    String name = account.getDisplayName();
                    String mail = account.getEmail();
                    String id = account.getId();
                    // Null or empty token values become empty strings, so the listener never
                    // receives null for either token.
                    String id_token = TextUtils.isEmpty(account.getIdToken()) ? "" : account.getIdToken();
                    String server_auth_code = TextUtils.isEmpty(account.getServerAuthCode()) ? "" : account.getServerAuthCode();
                    listener.onSuccess(id, name, mail, id_token, server_auth_code);
                } else {
                    listener.onCancel("get account fail");
                }
            } catch (ApiException e) {
                String msg = "signInResult:failed code=" + e.getStatusCode();
                Log.w(LOG_TAG, msg);
                listener.onCancel(msg);
            }
        }
    }

    /**
     * With no client, sign-out is skipped and the listener completes at once.
     */
    public void logout(LogoutListener listener) {
        if(this.mGoogleSignInClient == null) {
            listener.onComplete();
            return;
        }

        // Registering with the activity makes the callback run on the main thread; onComplete
        // fires whether sign-out succeeded or failed.
        this.mGoogleSignInClient.signOut().addOnCompleteListener((Activity)context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                listener.onComplete();
            }
        });
    }
}
