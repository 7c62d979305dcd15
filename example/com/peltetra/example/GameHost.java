/*
 * A game's host side under Robolectric: what the libraries' merged manifests and the game's own
 * configuration would give the SDK on a device (the game's version, Play services version, the
 * device's Android id, the Facebook app, the Firebase app and its component registrars), done by
 * hand, plus the settings a game hands to RSDK.init and a wait that keeps the main looper running.
 */
package com.peltetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPackageManager;

public class GameHost {
    public static final String APP_ID = "10";
    public static final String APP_KEY = "stand-in-app-key";
    public static final String PAYMENT_PLUGIN_ID = "900001";

    private static final String[] FIREBASE_REGISTRARS = {
            "com.google.firebase.messaging.FirebaseMessagingRegistrar",
            "com.google.firebase.iid.Registrar",
            "com.google.firebase.installations.FirebaseInstallationsRegistrar",
            "com.google.firebase.datatransport.TransportRegistrar"};

    public static void configure(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo game = pm.getInternalMutablePackageInfo(app.getPackageName());
        game.versionName = "1.2";
        game.versionCode = 7;
        ApplicationInfo info = game.applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putInt("com.google.android.gms.version", 12451000);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                "9774d56d682e549c");

        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("stand-in-client-token");
        FacebookSdk.sdkInitialize(app);
        pm.addActivityIfNotPresent(new ComponentName(app, FacebookActivity.class));

        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.metaData = new Bundle();
        for (String registrar : FIREBASE_REGISTRARS) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar,
                    "com.google.firebase.components.ComponentRegistrar");
        }
        pm.addOrUpdateService(discovery);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("AIzaStandInKey0123456789012345678901234")
                .setProjectId("stand-in").build());
    }

    /** The settings a game hands to RSDK.init, pointing at the stand-in server. */
    public static Hashtable<String, String> settings(String serverUrl, String plugins) {
        Hashtable<String, String> settings = new Hashtable<>();
        settings.put("plugins", plugins);
        settings.put("rgoogle_appid", APP_ID);
        settings.put("rgoogle_appkey", APP_KEY);
        settings.put("rgoogle_hostname", serverUrl);
        settings.put("rgoogle_sub_app_id", "77");
        settings.put("sub_app_id", "77");
        settings.put("oauth_login_server", serverUrl + "/oauth");
        settings.put("push_alias", "news");
        return settings;
    }

    /** Runs the main looper until done says so, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
