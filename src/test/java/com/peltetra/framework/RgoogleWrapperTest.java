/*
 * Drives RgoogleWrapper under Robolectric against a StandInServer on a local port, checking the
 * lines a Recorder collects from init, login, access-token, new-user and account-switch callbacks.
 * Before each test, start runs RSDK.init with settings aimed at that server, clears the wrapper's
 * init flag and requires a fresh init success. Google and Facebook sign-ins are finished by
 * handing SignIn-built result Intents to PluginWrapper.onActivityResult, using the request code of
 * the screen the Activity started. Tests that change settings or stop the server do it after the
 * shared setup, so each case starts from the same logged-out state.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peltetra.example.GameExample;
import com.peltetra.example.GameHost;
import com.peltetra.framework.java.RSDK;
import com.peltetra.framework.java.RSDKUser;
import com.peltetra.stub.StandInServer;
import com.peltetra.testing.Recorder;
import com.peltetra.testing.SignIn;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RgoogleWrapperTest {
    private StandInServer server;
    private Activity game;
    private Hashtable<String, String> settings;
    /**
     * One wrapper from getInstance serves every test, which is why start resets its init flag
     * instead of building a new one.
     */
    private final RgoogleWrapper wrapper = RgoogleWrapper.getInstance();
    private final Recorder rec = new Recorder();

    @Before
    public void start() throws Exception {
        // The server checks account requests against this app key; the second argument is the
        // plugin id its /payment route would name.
        server = new StandInServer(GameHost.APP_KEY, GameHost.PAYMENT_PLUGIN_ID);
        game = Robolectric.buildActivity(GameExample.GameActivity.class).setup().get();
        GameHost.configure(game.getApplication());
        settings = GameHost.settings(server.url(), "");
        RSDK.init(game, settings);
        // Without clearing the flag, the initSDK below would not be expected to report "SDK Init
        // SUCCESS" in every test.
        wrapper.setInited(false);
        assertTrue(wrapper.initSDK(game, settings, null, rec));
        assertEquals("success 0 SDK Init SUCCESS", rec.next());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initRunsOnceThenLoginIsVerifiedByTheLoginServer() throws Exception {
        // A second initSDK while already inited still returns true, but the isEmpty check after
        // the login line expects it to add no callback.
        assertTrue(wrapper.initSDK(game, settings, null, rec));
        wrapper.userLogin(rec);
        // pid 1000 is the first id the server's counter hands out, and the pid_prefix is the
        // sdkserver_name field plus an underscore, as the /oauth route builds it.
        assertEquals("success 2 {\"pid\":\"1000\",\"pid_prefix\":\"rgoogle_\",\"user_type\":\"1\",\"bind_list\":[]}", rec.next());
        assertTrue(rec.isEmpty());
        assertTrue(wrapper.isLogined());
        assertEquals("1000", wrapper.getUserID());
        // The prefixed id joins the two: "rgoogle_" + "1000".
        assertEquals("rgoogle_1000", wrapper.getUserIDWithPrefix());
        assertEquals("1", wrapper.getLoginUserType());
    }

    @Test
    public void loginFailsWithCode5OnAnUnreadableBindListOrWhenTheLoginServerRejectsOrCannotBeReached() throws Exception {
        wrapper.userLogin(rec);
        rec.next();
        // After a good login, emptying the custom data is expected to make getAccessToken fail
        // with code 5 and log the wrapper out.
        UserWrapper.setCustomData("");
        wrapper.getAccessToken(rec);
        assertEquals("failed 5 getAccessToken error", rec.next());
        assertFalse(wrapper.isLogined());
        wrapper.userLogin(rec);
        rec.next();
        // A second server has no users, so its /oauth answers status fail for the first server's
        // pid and token.
        StandInServer other = new StandInServer(GameHost.APP_KEY, GameHost.PAYMENT_PLUGIN_ID);
        settings.put("oauth_login_server", other.url() + "/oauth");
        wrapper.getAccessToken(rec);
        assertEquals("failed 5 getAccessToken error", rec.next());
        assertFalse(wrapper.isLogined());
        other.stop();

        // The login server now points at the stopped second server, so the request itself fails
        // ("onError"); once the main server stops too, the failure comes back as code -2.
        wrapper.userLogin(rec);
        assertEquals("failed 5 getAccessToken onError", rec.next());
        server.stop();
        wrapper.userLogin(rec);
        assertTrue(rec.next().startsWith("failed 5 {\"code\":-2,"));
    }

    @Test
    public void theSubAppIdIsSentFromTheNextLoginOn() throws Exception {
        // Two queued ok replies let both logins succeed while the test keeps the raw request
        // bodies to read.
        MockWebServer loginServer = new MockWebServer();
        for (int i = 0; i < 2; i++) {
            loginServer.enqueue(new MockResponse().setBody("{\"status\":\"ok\",\"data\":{\"pid\":\"1000\"}}"));
        }
        settings.put("oauth_login_server", loginServer.url("/oauth").toString());
        // The sub app id is set before the first login, yet only the second request's ext1 field
        // is expected to carry it.
        settings.put("rgoogle_sub_app_id", "88");
        wrapper.userLogin(rec);
        rec.next();
        wrapper.userLogin(rec);
        rec.next();
        // Each multipart field arrives as a part with a name, a Content-Length header, a blank
        // line and the value ending in CRLF.
        Pattern ext1 = Pattern.compile("name=\"ext1\"\r\nContent-Length: \\d+\r\n\r\n(.*?)\r\n");
        Matcher first = ext1.matcher(loginServer.takeRequest().getBody().readUtf8());
        Matcher second = ext1.matcher(loginServer.takeRequest().getBody().readUtf8());
        assertTrue(first.find() && second.find());
        assertFalse(first.group(1).equals("88"));
        assertEquals("88", second.group(1));
        loginServer.shutdown();
    }

    @Test
    public void newUserFacebookAndSocialSwitchReportThroughLoginOrRsdkUser() throws Exception {
        wrapper.userLogin(rec);
        rec.next();
        wrapper.switchNewUser(rec);
        // A new user is expected to get the next id from the server's counter, 1001.
        assertTrue(rec.next().startsWith("success 2 {\"pid\":\"1001\""));

        // Passing rec through RSDKUser's string-function call makes the Facebook and social
        // results below arrive as bare {code,params} lines.
        RSDKUser.getInstance().callStringFunction("700304", "loginFB", rec);
        wrapper.loginFB(rec);
        PluginWrapper.onActivityResult(SignIn.awaitScreen(game).requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook screen is expected to report code "1".
        assertEquals("{\"code\":\"1\",\"params\":\"facebook login cancel\"}", rec.next());
        wrapper.loginFB(rec);
        ShadowActivity.IntentForResult screen = SignIn.awaitScreen(game);
        PluginWrapper.onActivityResult(screen.requestCode, Activity.RESULT_OK, SignIn.facebook(screen.intent, "fb-1", "Ann"));
        // The Facebook sign-in gives another new account, 1002, whose bind list carries the id and
        // name from SignIn.facebook.
        assertEquals("success 2 {\"pid\":\"1002\",\"pid_prefix\":\"rgoogle_\",\"user_type\":\"1\",\"bind_list\":"
                + "[{\"tp_name\":\"facebook\",\"tp_id\":\"fb-1\",\"display_name\":\"Ann\"}]}", rec.next());

        RSDKUser.getInstance().callStringFunction("700304", "switchSocialAccount", rec);
        // The first sign-in with g-1 yields a new account, 1003; the same id again is answered
        // code "0" as a switch to the same account.
        for (String expected : new String[]{"success 2 {\"pid\":\"1003\"", "{\"code\":\"0\",\"params\":\"switch to same account\"}"}) {
            wrapper.switchSocialAccount("google", rec);
            PluginWrapper.onActivityResult(SignIn.awaitScreen(game).requestCode, Activity.RESULT_OK, SignIn.google("g-1", "Ann"));
            assertTrue(rec.next().startsWith(expected));
        }
        wrapper.switchSocialAccount("google", rec);
        PluginWrapper.onActivityResult(SignIn.awaitScreen(game).requestCode, Activity.RESULT_CANCELED, new Intent());
        // A cancelled Google screen with an empty Intent is expected to report code 1003 with the
        // sign-in status text.
        assertEquals("{\"code\":\"1003\",\"params\":\"signInResult:failed code=8\"}", rec.next());
    }

    @Test
    public void networkReachableFollowsTheActiveNetwork() {
        assertTrue(wrapper.networkReachable(game));
        // With no active network info, networkReachable must turn false.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(wrapper.networkReachable(game));
    }
}
