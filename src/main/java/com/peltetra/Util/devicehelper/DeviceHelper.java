/*
 * Device identifiers for the account server: the Android id, that id in UUID form, an app-made
 * UUID kept in the app's preferences, and the advertising id, read off the main thread.
 */
package com.peltetra.Util.devicehelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceHelper {
    private static final String TAG = "DeviceHelper";

    public interface AccessDataCallback {
        void ok(String data);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidIDTurned(Context context) {
        return UUID.nameUUIDFromBytes(getAndroidId(context).getBytes(StandardCharsets.UTF_8))
                .toString();
    }

    public static String getUdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_helper",
                Context.MODE_PRIVATE);
        String udid = sp.getString("udid", "");
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
            sp.edit().putString("udid", udid).commit();
        }
        return udid;
    }

    /**
     * Calls back on a worker thread, with "" when the advertising id cannot be read.
     */
    public static void accessAdId(final Context context, final AccessDataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = "";
                try {
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.w(TAG, "advertising id unavailable: " + e);
                }
                callback.ok(adId == null ? "" : adId);
            }
        }).start();
    }
}
