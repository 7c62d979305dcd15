/*
 * These tests call RSDK.init with GameHost settings that load two plugins: PushFcm as type 3 with
 * id 700021 and a type-2 user plugin with id 700100. The push plugin reports to the Recorder,
 * which is set as PushWrapper's listener, as lines of "code json". Push tests also watch the
 * PushFcm log tag. Support tests call the user plugin by name and read the JSON it logs when a
 * screen would open. Register times are formatted in UTC, and the default zone is restored after
 * each test.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.messaging.RemoteMessage;
import com.peltetra.example.GameHost;
import com.peltetra.framework.java.RSDK;
import com.peltetra.framework.java.RSDKParam;
import com.peltetra.framework.java.RSDKUser;
import com.peltetra.testing.Recorder;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushAndSupportTest {
    private final Recorder rec = new Recorder();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameHost.configure(game.getApplication());
        // Token is static, so it is reset here to keep one test's token from reaching the next.
        PushFcm.Token = null;
        PushWrapper.setListener(rec);
        RSDK.init(game, GameHost.settings("http://127.0.0.1:1",
                "3,700021,FCM,com.peltetra.framework.PushFcm;2,700100,Helpshift,com.peltetra.framework.UserHelpshift"));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void pushSubscribesAndReportsZeroUntilFirebaseGivesAToken() throws Exception {
        // Nothing is reported until startPush. After the token request fails, startPush reports
        // code 1 with a token of "0".
        int subscribed = pushLogs().indexOf("subscribeTopic: news");
        assertTrue(subscribed >= 0);
        // no Firebase server here: the token request fails and nothing is reported
        GameHost.await(() -> pushLogs().lastIndexOf("getInstanceId failed") > subscribed);
        assertTrue(rec.isEmpty());
        startPush();
        assertEquals("1 {\"googlePushToken\":\"0\"}", rec.next());
    }

    @Test
    public void fcmServiceReportsNewTokensAndMessages() throws Exception {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // A new token is reported at once with code 1 and is kept, so startPush reports it again.
        // A data message is reported with code 0 and its data as JSON.
        service.onNewToken("tok-1");
        assertEquals("1 {\"googlePushToken\":\"tok-1\"}", rec.next());
        startPush();
        assertEquals("1 {\"googlePushToken\":\"tok-1\"}", rec.next());
        service.onMessageReceived(new RemoteMessage.Builder("game@fcm.googleapis.com").addData("gift", "gold").build());
        assertEquals("0 {\"gift\":\"gold\"}", rec.next());
    }

    @Test
    public void supportScreensGetTheRoleAsCustomIssueFields() throws Exception {
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"level\":12,\"zoneId\":\"3\","
                + "\"registerTime\":\"1700000000\",\"totalPaid\":\"1000\"}";
        // callFunction forwards only when given exactly one parameter, so the whole role goes in
        // one JSON string.
        RSDKUser.getInstance().callFunction("700100", "showChatService", new RSDKParam(role));
        String shown = ShadowLog.getLogsForTag("Helpshift").get(0).msg;
        assertTrue(shown, shown.startsWith("conversation on Activity: "));
        JSONObject fields = new JSONObject(shown.substring(shown.indexOf('{'))).getJSONObject("customIssueFields");
        assertEquals("{\"type\":\"singleline\",\"value\":\"r1\"}", fields.getString("game_user_id"));
        assertEquals("{\"type\":\"singleline\",\"value\":\"Ann\"}", fields.getString("game_user_name"));
        assertEquals("{\"type\":\"number\",\"value\":\"12\"}", fields.getString("role_level"));
        assertEquals("{\"type\":\"number\",\"value\":\"3\"}", fields.getString("server_id"));
        assertEquals("{\"type\":\"singleline\",\"value\":\"2023-11-14 22:13:20\"}", fields.getString("register_time"));
        // totalPaid 1000 falls in "Whale"; the checks below pin the other tier boundaries.
        assertEquals("{\"type\":\"dropdown\",\"value\":\"Whale\"}", fields.getString("payment_tier"));

        // Amounts up to 4.99 are Minnows, 5 is Sardine, 299.99 is Salmon, and a negative amount
        // gives UNEXPECTED_VALUE.
        assertEquals("Minnows", faqField("totalPaid", "\"4.99\"", "payment_tier"));
        assertEquals("Sardine", faqField("totalPaid", "\"5\"", "payment_tier"));
        assertEquals("Salmon", faqField("totalPaid", "\"299.99\"", "payment_tier"));
        assertEquals("UNEXPECTED_VALUE", faqField("totalPaid", "\"-1\"", "payment_tier"));
        // A register time in milliseconds gives the same result as the same instant in seconds.
        assertEquals("2023-11-14 22:13:20", faqField("registerTime", "\"1700000000000\"", "register_time"));
        // A nine-digit value gives an empty time. In the next check, a number where a string is
        // expected opens no screen, so faqField returns null.
        assertEquals("", faqField("registerTime", "\"170000000\"", "register_time"));
        // a number where a string is expected: printed, and no screen opens
        assertNull(faqField("roleId", "7", "game_user_id"));
    }

    @Test
    public void isSupportFunctionNamesThePublicMethods() {
        // The answer comes back as the string "true" or "false". payForProduct is not one of this
        // plugin's functions.
        assertEquals("true", call("isSupportFunction", "showFAQs"));
        assertEquals("false", call("isSupportFunction", "payForProduct"));
    }

    private static List<String> pushLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushFcm")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void startPush() {
        PluginWrapper.callFunctionWithRSDKParam(3, "700021", "startPush", null);
    }

    private static String call(String method, String arg) {
        return PluginWrapper.callReturnStringFunctionWithRSDKParam(2, "700100", method, new RSDKParam(arg));
    }

    /** The value of one custom issue field that showFAQs hands on for {key: json}, or null when nothing opens. */
    private static String faqField(String key, String json, String field) throws Exception {
        // Clearing first makes the first entry under the plugin's log tag belong to this call.
        ShadowLog.clear();
        call("showFAQs", "{\"" + key + "\":" + json + "}");
        List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("Helpshift");
        // An empty log means no screen opened, which the callers read as null.
        if (shown.isEmpty()) {
            return null;
        }
        assertTrue(shown.get(0).msg.startsWith("FAQs on Activity: "));
        String msg = shown.get(0).msg;
        return new JSONObject(msg.substring(msg.indexOf('{'))).getJSONObject("customIssueFields")
                .getJSONObject(field).getString("value");
    }
}
