/*
 * Completes the Google and Facebook sign-ins the SDK starts. awaitScreen runs the main looper
 * until the Activity has started a screen for a result, then takes it. The other methods build the
 * result Intent that goes back through onActivityResult with that screen's request code. The
 * Facebook results reuse the LoginClient request found in the started screen's Intent, and
 * facebook also sets the current Profile.
 */
package com.peltetra.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.peltetra.example.GameHost;

import java.util.Arrays;
import java.util.Collections;

import org.robolectric.shadows.ShadowActivity;

/**
 * The providers' part of a sign-in, which can't run here: waits until the Activity asks for the
 * provider's screen, then builds the result Intent that the provider would hand back.
 */
public class SignIn {
    public static final int GOOGLE = 1227;
    public static final int FACEBOOK = 64206;

    /** The request code and Intent of the sign-in screen the Activity asked for. */
    public static ShadowActivity.IntentForResult awaitScreen(Activity activity) throws InterruptedException {
        GameHost.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Taking the entry removes it, so the next awaitScreen waits for a newly started screen.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    public static Intent google(String id, String name) {
        // The expiry of Long.MAX_VALUE keeps the account from counting as expired, and the email
        // address and id token are derived from the id.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(id, "id-token-" + id,
                id + "@example.com", name, name, "", null, Long.MAX_VALUE, "obfuscated",
                Collections.singleton(new Scope("email"))));
    }

    public static Intent facebook(Intent screen, String userId, String name) {
        AccessToken token = new AccessToken("fb-token-" + userId, "1234567890", userId,
                Arrays.asList("public_profile", "email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Sets the process-wide current Profile, so code that reads it after sign-in sees this
        // name.
        Profile.setCurrentProfile(new Profile(userId, name, null, null, name, null));
        return new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request(screen), token));
    }

    public static Intent facebookError(Intent screen, String message) {
        return new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createErrorResult(request(screen), message, null));
    }

    private static LoginClient.Request request(Intent screen) {
        // The Facebook results must carry the request the screen was started with; it sits in a
        // bundle extra under the "request" key.
        return screen.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }
}
