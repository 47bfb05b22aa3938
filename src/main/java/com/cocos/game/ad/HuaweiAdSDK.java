/*
 * init swaps the given Context for its application context, so the static field never holds an
 * activity.
 */
package com.cocos.game.ad;

import android.content.Context;

/** Keeps the application context for ad loads. */
public class HuaweiAdSDK {
    private static Context context;

    public static void init(Context context) {
        HuaweiAdSDK.context = context.getApplicationContext();
    }
}
