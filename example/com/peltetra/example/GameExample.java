/*
 * The example: a game's part and no more. It starts the stand-in server, builds the game's
 * Activity under Robolectric, configures Firebase and Facebook as a game does, starts the SDK
 * with RSDK.init, logs in through RgoogleWrapper and buys one product through RSDKIAP, printing
 * what comes back. Run it with:
 *   mvn -B test -Dtest=GameExample
 */
package com.peltetra.example;

import android.app.Activity;
import android.content.Intent;

import com.peltetra.framework.ILoginCallback;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.RgoogleWrapper;
import com.peltetra.framework.java.RSDK;
import com.peltetra.framework.java.RSDKIAP;
import com.peltetra.stub.StandInServer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's Activity forwards its results to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PluginWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(GameHost.APP_KEY, GameHost.PAYMENT_PLUGIN_ID);
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameHost.configure(game.getApplication());
        Hashtable<String, String> settings = GameHost.settings(server.url(),
                "1," + GameHost.PAYMENT_PLUGIN_ID + ",Stand-in billing,com.peltetra.stub.BillingStandIn;"
                        + "3,700021,FCM,com.peltetra.framework.PushFcm;"
                        + "2,700100,Helpshift,com.peltetra.framework.UserHelpshift");
        RSDK.init(game, settings);

        final BlockingQueue<String> results = new ArrayBlockingQueue<>(8);
        ILoginCallback print = new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                results.add("success " + code + ": " + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed " + code + ": " + msg);
            }
        };
        RgoogleWrapper.getInstance().initSDK(game, settings, null, print);
        GameHost.await(() -> !results.isEmpty());
        System.out.println("init: " + results.take());

        RgoogleWrapper.getInstance().userLogin(print);
        GameHost.await(() -> !results.isEmpty());
        System.out.println("login: " + results.take());
        System.out.println("user: " + RgoogleWrapper.getInstance().getUserIDWithPrefix());

        RSDKIAP.getInstance().setListener((code, msg) -> results.add(code + " " + msg));
        Map<String, String> order = new HashMap<>();
        order.put("Product_Id", "gem_pack_60");
        order.put("Product_Name", "60 gems");
        order.put("Product_Price", "0.99");
        RSDKIAP.getInstance().payForProduct(GameHost.PAYMENT_PLUGIN_ID, order);
        System.out.println("payment: " + results.take());
        RSDKIAP.getInstance().resetPayState();
        server.stop();
    }
}
