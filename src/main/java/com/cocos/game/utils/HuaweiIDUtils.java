/*
 * Looks up the device's OAID through HMS's AdvertisingIdClient using the application context that
 * init stores, so init must run before getId. Each getId call starts its own thread, and exactly
 * one IGetter method is then called on that thread, never on the caller's.
 */
package com.cocos.game.utils;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

/** Fetches the device's OAID from HMS. */
public class HuaweiIDUtils {
    private static final String TAG = "HuaweiIDUtils";
    private static Context context;

    public interface IGetter {
        void onOAIDGetComplete(String oaid);

        void onOAIDGetError(Exception error);
    }

    public static void init(Context context) {
        HuaweiIDUtils.context = context.getApplicationContext();
    }

    /** Answers on a new thread: HMS forbids the call on the main thread. */
    public static void getId(IGetter getter) {
        new Thread(() -> {
            String oaid;
            try {
                oaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                Log.w(TAG, "getId failed", e);
                getter.onOAIDGetError(e);
                return;
            }
            // Reached only when the lookup did not throw; the id is passed on without checks, so
            // an empty or null id still arrives as a success.
            getter.onOAIDGetComplete(oaid);
        }).start();
    }
}
