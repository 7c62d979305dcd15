/*
 * The built-in payment screen: one button per payment plugin, named as PluginWrapper names it.
 * Pressing one pays the order from the map extra through that plugin and closes the screen. The
 * orientation extra holds the game's orientation; closing the screen lets the next one open.
 */
package com.peltetra.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltetra.Util.SerializableMap;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.controller.RSDKStatus;
import com.peltetra.framework.java.RSDKIAP;

import java.util.Map;

public class RSDKIAPActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        final Map<String, String> order = ((SerializableMap) extras.getSerializable("map")).getMap();
        setRequestedOrientation(
                extras.getInt("orientation") == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final String pluginId : PluginWrapper.getPluginIdList(1)) {
            Button button = new Button(this);
            button.setText(PluginWrapper.getPluginName(1, pluginId));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RSDKIAP.getInstance().payForProduct(pluginId, order);
                    finish();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RSDKStatus.isPayUIShowing = false;
    }
}
