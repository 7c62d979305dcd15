/*
 * Checks that RSDK.init reads the plugins setting and creates each listed plugin with the game
 * Activity, filing its id under the entry's type number. The entry naming com.example.Missing is
 * expected to produce only a "plugin not created" log line. A call on an unknown plugin id is
 * expected to return an empty string and log a second line. The sub app id from GameHost's
 * settings is expected to be 77.
 */
package com.peltetra.framework.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.peltetra.example.GameHost;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.PushFcm;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RSDKTest {
    @Test
    public void initCreatesTheConfiguredPluginsWithTheGameActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameHost.configure(game.getApplication());
        RSDK.init(game, GameHost.settings("http://127.0.0.1:1", "1,900001,Stand-in billing,com.peltetra.stub.BillingStandIn;"
                + "3,700021,FCM,com.peltetra.framework.PushFcm;2,700100,Helpshift,com.peltetra.framework.UserHelpshift;"
                + "2,700200,Missing,com.example.Missing"));
        assertSame(game, PluginWrapper.getContext());
        // PushFcm is expected to hold the same Activity that PluginWrapper does.
        assertSame(game, PushFcm.mAct);
        assertEquals(List.of("900001"), PluginWrapper.getPluginIdList(1));
        assertEquals(List.of("700100"), PluginWrapper.getPluginIdList(2));
        assertEquals("FCM", PluginWrapper.getPluginName(3, "700021"));
        assertEquals("17.3.4", PluginWrapper.getSDKVersion(3, "700021"));
        assertEquals("plugin not created: 2,700200,Missing,com.example.Missing",
                ShadowLog.getLogsForTag("PluginWrapper").get(0).msg);
        assertEquals("", PluginWrapper.callReturnStringFunctionWithRSDKParam(1, "900009", "getOrderId", null));
        assertEquals("no plugin 900009 of type 1 for getOrderId", ShadowLog.getLogsForTag("PluginWrapper").get(1).msg);
        assertEquals("77", RSDK.getSubAppId());
    }
}
