/*
 * These tests drive ApiCenter's login, bind, unbind and switch flows against a local StandInServer
 * built from GameHost's app key and payment plugin id. Before each test, RGoogleApi.init points
 * the client at that server and must report "success init success". Provider sign-in is simulated:
 * SignIn waits for the screen the activity started, and the test answers onActivityResult with
 * that screen's request code. Recorder turns callbacks into lines such as "user id bindList",
 * "cancel code msg" or "fail msg", taken in order by next(). Request URLs are read back from the
 * API_URL log tag.
 */
package com.garneza.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.peltetra.example.GameHost;
import com.peltetra.stub.StandInServer;
import com.peltetra.testing.Recorder;
import com.peltetra.testing.SignIn;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApiCenterTest {
    /**
     * This is the bind list expected once Google account g-1 named Ann is bound.
     */
    private static final String ANN_GOOGLE = "[{\"tp_name\":\"googlegame\",\"tp_id\":\"g-1\",\"display_name\":\"Ann\"}]";

    private StandInServer server;
    private Activity activity;
    private ApiCenter api;
    private final Recorder rec = new Recorder();

    @Before
    public void start() throws Exception {
        server = new StandInServer(GameHost.APP_KEY, GameHost.PAYMENT_PLUGIN_ID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameHost.configure(activity.getApplication());
        RGoogleApi.getInstance().init(activity, GameHost.APP_ID, GameHost.APP_KEY, server.url(), rec);
        // init's own result must be consumed here, or every test's first next() would read it
        // instead.
        assertEquals("success init success", rec.next());
        api = ApiCenter.getInstance();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initSendsSignedInitWithDeviceIdsAndKeepsAppVersion() throws Exception {
        // s must be the 32-digit lowercase hex MD5 of APP_ID + t + APP_KEY. %032x keeps leading
        // zeros that BigInteger would drop.
        Uri init = Uri.parse(lastUrl());
        assertEquals(server.url() + "/init", init.getScheme() + "://" + init.getAuthority() + init.getPath());
        String t = init.getQueryParameter("t");
        byte[] md5 = MessageDigest.getInstance("MD5").digest((GameHost.APP_ID + t + GameHost.APP_KEY).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), init.getQueryParameter("s"));
        assertEquals("9774d56d682e549c", init.getQueryParameter("udid_android_id_raw"));
        assertEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes("UTF-8")).toString(),
                init.getQueryParameter("udid_android_id_turned"));
        // 36 characters is the length of a UUID string with its four hyphens.
        assertEquals(36, init.getQueryParameter("udid").length());
        // no advertising id can be read here, and init still succeeded
        assertEquals("", api.udidAdid);
        assertEquals("1.2_7", api.appVersion);

        // the stand-in checks the signature: a client with the wrong key is refused
        RGoogleApi.getInstance().init(activity, GameHost.APP_ID, "wrong-key", server.url(), rec);
        // This consumes the re-init result, whatever it was. The login that follows is signed with
        // the wrong key.
        rec.next();
        api.RequestLogin(false, rec);
        assertEquals("fail try agent", rec.next());
    }

    @Test
    public void requestLoginRegistersThenLogsInAndSwitchNewRegistersAgain() throws Exception {
        // The first login registers user 1000 with an empty bind list. The second reuses the
        // stored login_token and goes to /login.
        assertEquals("user 1000 []", login());
        assertEquals("1000", api.getData("user_id"));
        assertEquals(rec.user.token, api.getData("login_token"));
        assertEquals("user 1000 []", login());
        assertTrue(lastUrl().startsWith(server.url() + "/login?"));

        // Passing true asks for a new account: the URL carries switch_new=1, the server registers
        // 1001, and the stored user_id follows.
        api.RequestLogin(true, rec);
        assertEquals("user 1001 []", rec.next());
        assertTrue(lastUrl().contains("&switch_new=1"));
        assertEquals("1001", api.getData("user_id"));
    }

    @Test
    public void rejectedLoginClearsTokenSoTheNextLoginRegisters() throws Exception {
        login();
        // A token the server doesn't know is rejected. The client then empties login_token but
        // keeps user_id, so the next login registers user 1001.
        api.saveData("login_token", "stale");
        assertEquals("fail try agent", login());
        assertEquals("", api.getData("login_token"));
        assertEquals("1000", api.getData("user_id"));
        assertEquals("user 1001 []", login());
    }

    @Test
    public void transportFailureIsWrappedByRequestErrMsg() throws Exception {
        // With the server stopped, the failure message is a JSON object with code -2 and a msg
        // naming the host.
        server.stop();
        String line = login();
        JSONObject err = new JSONObject(line.substring("fail ".length()));
        assertEquals(-2, err.getInt("code"));
        assertTrue(err.getString("msg"), err.getString("msg").contains("127.0.0.1"));
    }

    @Test
    public void bindGoogleAndFacebookAfterProviderSignIn() throws Exception {
        login();
        assertEquals("user 1000 " + ANN_GOOGLE, bindGoogle("g-1"));

        api.RequestBindFacebook(rec);
        ShadowActivity.IntentForResult screen = SignIn.awaitScreen(activity);
        assertEquals(SignIn.FACEBOOK, screen.requestCode);
        // The Facebook result is built from screen.intent so it answers that exact request.
        api.onActivityResult(screen.requestCode, Activity.RESULT_OK, SignIn.facebook(screen.intent, "fb-1", "Ann Lee"));
        assertEquals("user 1000 [{\"tp_name\":\"googlegame\",\"tp_id\":\"g-1\",\"display_name\":\"Ann\"},"
                + "{\"tp_name\":\"facebook\",\"tp_id\":\"fb-1\",\"display_name\":\"Ann Lee\"}]", rec.next());
    }

    @Test
    public void bindCancelGivesCode7AndServerRejectionGoesToOnCancel() throws Exception {
        login();
        api.RequestBindGoogle(rec);
        api.onActivityResult(SignIn.awaitScreen(activity).requestCode, Activity.RESULT_CANCELED, new Intent());
        // A cancelled bind reports code 7. For Google the message carries the sign-in status code
        // 8; for Facebook it is a fixed text.
        assertEquals("cancel 7 signInResult:failed code=8", rec.next());

        api.RequestBindFacebook(rec);
        api.onActivityResult(SignIn.awaitScreen(activity).requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancel 7 facebook login cancel", rec.next());

        // g-1 is bound to user 1000, then the session moves to new user 1001. Binding g-1 again is
        // refused by the server with 103, which arrives through the cancel callback rather than
        // failure.
        bindGoogle("g-1");
        api.RequestLogin(true, rec);
        rec.next();
        assertEquals("cancel 103 account bound to another user", bindGoogle("g-1"));
    }

    @Test
    public void unbindRemovesTheProviderFromTheBindList() throws Exception {
        login();
        bindGoogle("g-1");
        api.RequestUnbind("googlegame", rec);
        assertEquals("user 1000 []", rec.next());
        // Unbinding a provider that is no longer bound fails with the server's message.
        api.RequestUnbind("googlegame", rec);
        assertEquals("fail not bound", rec.next());
    }

    @Test
    public void switchGoogleToSameAccountIsCancelToAnotherReplacesSession() throws Exception {
        login();
        bindGoogle("g-1");
        // Switching to the account already bound to the current user is a cancel with code 0 and
        // leaves user 1000 in place. A new account g-2 gives user 1001 and a new token.
        assertEquals("cancel 0 switch to same account", switchGoogle("g-1"));
        assertEquals("1000", api.getData("user_id"));

        assertEquals("user 1001 [{\"tp_name\":\"googlegame\",\"tp_id\":\"g-2\",\"display_name\":\"Ann\"}]", switchGoogle("g-2"));
        assertEquals("1001", api.getData("user_id"));
        assertEquals(rec.user.token, api.getData("login_token"));

        api.RequestSwitchGoogle(rec);
        api.onActivityResult(SignIn.awaitScreen(activity).requestCode, Activity.RESULT_CANCELED, new Intent());
        // A cancelled switch reports 1003, not the 7 a cancelled bind gives.
        assertEquals("cancel 1003 signInResult:failed code=8", rec.next());
    }

    @Test
    public void loginFbAndSwitchFacebookGoThroughSwitching() throws Exception {
        // LoginFB works with no earlier login: the Facebook account alone creates user 1000.
        api.LoginFB(rec);
        ShadowActivity.IntentForResult screen = SignIn.awaitScreen(activity);
        api.onActivityResult(screen.requestCode, Activity.RESULT_OK, SignIn.facebook(screen.intent, "fb-1", "Ann Lee"));
        assertEquals("user 1000 [{\"tp_name\":\"facebook\",\"tp_id\":\"fb-1\",\"display_name\":\"Ann Lee\"}]", rec.next());
        assertEquals("1000", api.getData("user_id"));

        api.RequestSwitchFacebook(rec);
        screen = SignIn.awaitScreen(activity);
        api.onActivityResult(screen.requestCode, Activity.RESULT_OK, SignIn.facebook(screen.intent, "fb-1", "Ann Lee"));
        assertEquals("cancel 0 switch to same account", rec.next());

        api.RequestSwitchFacebook(rec);
        api.onActivityResult(SignIn.awaitScreen(activity).requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancel 1003 facebook login cancel", rec.next());

        api.RequestSwitchFacebook(rec);
        screen = SignIn.awaitScreen(activity);
        api.onActivityResult(screen.requestCode, Activity.RESULT_OK, SignIn.facebookError(screen.intent, "no network"));
        // A Facebook error result, unlike a cancel, reports a failure with code 1004 and the
        // provider's message.
        assertEquals("fail 1004 no network", rec.next());
    }

    private String login() throws InterruptedException {
        api.RequestLogin(false, rec);
        return rec.next();
    }

    private String bindGoogle(String id) throws InterruptedException {
        api.RequestBindGoogle(rec);
        api.onActivityResult(SignIn.awaitScreen(activity).requestCode, Activity.RESULT_OK, SignIn.google(id, "Ann"));
        return rec.next();
    }

    private String switchGoogle(String id) throws InterruptedException {
        api.RequestSwitchGoogle(rec);
        api.onActivityResult(SignIn.awaitScreen(activity).requestCode, Activity.RESULT_OK, SignIn.google(id, "Ann"));
        return rec.next();
    }

    /**
     * This reads the newest API_URL log entry. It throws if no request has been logged yet.
     */
    private static String lastUrl() {
        List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("API_URL");
        return urls.get(urls.size() - 1).msg;
    }
}
