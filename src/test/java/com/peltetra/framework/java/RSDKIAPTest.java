/*
 * Exercises RSDKIAP payments and custom functions under Robolectric. The plugins setting holds
 * semicolon-separated entries of a type, an id, a display name and a class: two BillingStandIn
 * plugins and the nested EchoPlugin. start also routes IAP callbacks into a Recorder and clears
 * the pay state and the pay-UI flag, so no test inherits a pay still in progress. Orders are
 * mutable string maps from order and go to payForProduct naming a plugin, to the plugin a payment
 * control server names, or, with neither, to the screen listing the plugins. Recorded lines read
 * "code message", so JSON is parsed after the two-character "1 " prefix.
 */
package com.peltetra.framework.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltetra.example.GameHost;
import com.peltetra.framework.controller.RSDKStatus;
import com.peltetra.stub.StandInServer;
import com.peltetra.testing.Recorder;
import com.peltetra.ui.RSDKIAPActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RSDKIAPTest {
    /** A payment plug-in with custom functions. */
    public static class EchoPlugin {
        /**
         * Static so a test can read what remember received; it keeps its value from one test to
         * the next.
         */
        static String remembered;

        /**
         * A Context constructor, as BillingStandIn has, so the plugin can be created from the
         * plugins setting.
         */
        public EchoPlugin(Context context) {}
        public String echo(String text) { return "echo " + text; }
        public void remember(String text) { remembered = text; }
        /**
         * The callback key joins this plugin's id and the function name; the test expects
         * "announced" on the listener passed to callStringFunction.
         */
        public void announce() { RSDKIAP.onCustomFunctionCallBack("900003announce", "announced"); }
    }

    private Activity game;
    private Hashtable<String, String> settings;
    private final RSDKIAP iap = RSDKIAP.getInstance();
    private final Recorder rec = new Recorder();

    @Before
    public void start() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        settings = GameHost.settings("http://127.0.0.1:1", "1,900001,Stand-in billing,com.peltetra.stub.BillingStandIn;"
                + "1,900002,Second billing,com.peltetra.stub.BillingStandIn;1,900003,Echo," + EchoPlugin.class.getName());
        RSDK.init(game, settings);
        iap.setListener(rec);
        iap.resetPayState();
        // The pay-UI flag is static, so a screen opened in one test would otherwise keep the next
        // from starting one.
        RSDKStatus.isPayUIShowing = false;
    }

    @Test
    public void payForProductFillsDefaultsAndDropsRequestsUntilReset() throws Exception {
        // Price 6, an empty count and no Coin_Num, so payForProduct has to fill in defaults.
        Map<String, String> order = order("6", "");
        order.remove("Coin_Num");
        iap.payForProduct("900001", order);
        JSONObject answer = new JSONObject(rec.next().substring(2));
        assertEquals("gem", answer.getString("product_id"));
        assertEquals("unpaid", answer.getString("status"));
        assertEquals(answer.getString("order_id"), iap.getOrderId("900001"));
        // The defaults are written back into the caller's map: an empty count becomes "1", and the
        // other fields get the values listed below.
        assertEquals("1", order.get("Product_Count"));
        assertEquals(Map.of("Product_Type", "gold", "Role_Name", "", "Coin_Num", "0", "Role_Level", "1",
                "Role_Vip_Level", "0", "Currency_Type", "CNY"), subMap(order, "Product_Type", "Role_Name",
                "Coin_Num", "Role_Level", "Role_Vip_Level", "Currency_Type"));

        // Without resetPayState the second order is dropped: no callback, only an "in progress"
        // line under the -IAP tag.
        iap.payForProduct("900002", order);
        assertTrue(rec.isEmpty());
        assertEquals(" ║ Purchase is in progress,please try again later", ShadowLog.getLogsForTag("-IAP").get(0).msg);
        iap.resetPayState();
        iap.payForProduct("900002", order);
        assertTrue(rec.next().startsWith("1 {"));

        iap.resetPayState();
        // A null order produces no callback, only a parameter-error toast, which appears after the
        // main looper runs.
        iap.payForProduct("900001", null);
        assertTrue(rec.isEmpty());
        GameHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败，参数错误：orders不能为null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theControlServerChoosesThePlugin() throws Exception {
        StandInServer server = new StandInServer(GameHost.APP_KEY, "900002");
        settings.put("custom_params", "payment_control_url=" + server.url() + "/payment");
        Map<String, String> order = order("6", "3");
        // The control server needs only product_id and money, so removing these fields still lets
        // it name 900002.
        for (String field : new String[]{"Coin_Num", "Role_Id", "Server_Id", "Product_Name"}) {
            order.remove(field);
        }
        iap.payForProduct(order);
        String answer = rec.next();
        // 900001 never took an order; 900002 returns a UUID string, which is 36 characters.
        assertTrue(iap.getOrderId("900001").isEmpty());
        assertEquals(36, iap.getOrderId("900002").length());
        assertTrue(answer, answer.startsWith("1 {\"order_id\":\"" + iap.getOrderId("900002") + "\""));
        assertTrue(answer, answer.endsWith("\"status\":\"unpaid\"}"));
        server.stop();
    }

    @Test
    public void theControlFormRoundsMoneyAndCountAndAnUnusableReplyIsReportedUnpaid() throws Exception {
        MockWebServer control = new MockWebServer();
        // Two "{}" replies lack plugin_id, so both payments are expected to end in "paymentControl
        // error".
        control.enqueue(new MockResponse().setBody("{}"));
        control.enqueue(new MockResponse().setBody("{}"));
        // custom_params holds semicolon-separated key=value pairs, and the control URL, query
        // included, must be sent verbatim as a form field.
        settings.put("custom_params", "debug=;payment_control_url=" + control.url("/pay?game=1"));
        iap.payForProduct(order("6", "3"));
        iap.payForProduct(order("0", "0"));
        String[] forms = {control.takeRequest().getBody().readUtf8(), control.takeRequest().getBody().readUtf8()};
        String both = forms[0] + forms[1];
        // money is price times count with two decimals: 6 × 3 gives "18.00"; the zero order is
        // expected to send "0.01".
        assertTrue(both, both.contains("name=\"money\"\r\nContent-Length: 5\r\n\r\n18.00\r\n"));
        assertTrue(both, both.contains("name=\"money\"\r\nContent-Length: 4\r\n\r\n0.01\r\n"));
        for (String form : forms) {
            // Both forms carry the sub app id 77 from GameHost's settings.
            assertTrue(form, form.contains("name=\"sub_app_id\"\r\nContent-Length: 2\r\n\r\n77\r\n"));
            assertTrue(form, form.contains("\r\n\r\n" + control.url("/pay?game=1") + "\r\n"));
        }
        // Only the zero order can produce a count of 1 here, so a count of 0 is expected to go out
        // as 1.
        assertTrue(both.contains("name=\"product_count\"\r\nContent-Length: 1\r\n\r\n1\r\n"));
        assertEquals("1 paymentControl error", rec.next());
        assertEquals("1 paymentControl error", rec.next());
        // A reply that is not JSON is an error too; once the server is shut down, the failed
        // request reports "onError".
        control.enqueue(new MockResponse().setBody("busy"));
        iap.payForProduct(order("6", "3"));
        assertEquals("1 paymentControl error", rec.next());
        control.shutdown();
        iap.payForProduct(order("6", "3"));
        assertEquals("1 paymentControl onError", rec.next());
    }

    @Test
    public void thePaymentScreenListsThePluginsAndPaysThroughThePressedOne() throws Exception {
        iap.payForProduct(order("6", "1"));
        // With no plugin and no control URL, the payment screen is started; while it is up, a
        // second pay starts nothing.
        Intent intent = shadowOf(game).getNextStartedActivity();
        iap.payForProduct(order("6", "1"));
        assertNull(shadowOf(game).getNextStartedActivity());

        ActivityController<RSDKIAPActivity> screen = Robolectric.buildActivity(RSDKIAPActivity.class, intent).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.get().getRequestedOrientation());
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        // One button per loaded plugin, three here, in the order of the plugins setting.
        assertEquals(3, buttons.getChildCount());
        assertEquals("Stand-in billing", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("Second billing", ((Button) buttons.getChildAt(1)).getText().toString());
        // Pressing the second button pays through 900002 and finishes the screen.
        buttons.getChildAt(1).performClick();
        assertEquals(iap.getOrderId("900002"), new JSONObject(rec.next().substring(2)).getString("order_id"));
        assertTrue(screen.get().isFinishing());

        // After the screen is destroyed, a new pay is expected to open it again.
        screen.destroy();
        iap.payForProduct(order("6", "1"));
        assertEquals(RSDKIAPActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pluginInfoComesFromTheLoadedPlugins() {
        assertEquals(List.of("900001", "900002", "900003"), iap.getPluginId());
        assertEquals("Second billing", iap.getPluginName("900002"));
        assertEquals("1.0.0", iap.getPluginVersion("900001"));
        assertEquals("stand-in", iap.getSDKVersion("900002"));
        // EchoPlugin has no getPluginVersion, so an empty string is expected.
        assertEquals("", iap.getPluginVersion("900003"));
    }

    @Test
    public void customFunctionsTakeExactlyOneParamAndReportThroughTheListener() throws Exception {
        assertEquals("echo hi", iap.callStringFunction("900003", "echo", new RSDKParam("hi")));
        // Two params are rejected with an empty result; below, zero params leave remembered
        // unchanged, and this test's bad calls are expected to log two -IAP lines.
        assertEquals("", iap.callStringFunction("900003", "echo", new RSDKParam("a"), new RSDKParam("b")));
        iap.callFunction("900003", "remember", new RSDKParam("x"));
        assertEquals("x", EchoPlugin.remembered);
        iap.callFunction("900003", "remember", new RSDKParam[0]);
        iap.callFunction("900003", "remember");
        assertEquals("x", EchoPlugin.remembered);
        assertEquals(2, ShadowLog.getLogsForTag("-IAP").size());

        iap.callStringFunction("900003", "announce", rec);
        assertEquals("announced", rec.next());

        RSDKAds.getInstance().setListener(rec);
        // RSDKAds shares the same recorder, so its callback appears as "3 ad shown".
        RSDKAds.onCallBack(3, "ad shown");
        assertEquals("3 ad shown", rec.next());
    }

    private static Map<String, String> order(String price, String count) {
        // Copied into a HashMap so payForProduct can write defaults back and tests can remove
        // fields.
        Map<String, String> order = new HashMap<>(Map.of("Product_Id", "gem", "Product_Name", "60 gems",
                "Product_Price", price, "Role_Id", "r1", "Server_Id", "s1", "Coin_Num", "60"));
        order.put("Product_Count", count);
        return order;
    }

    private static Map<String, String> subMap(Map<String, String> map, String... keys) {
        Map<String, String> sub = new HashMap<>();
        for (String key : keys) {
            // A key missing from map is stored with a null value.
            sub.put(key, map.get(key));
        }
        return sub;
    }
}
