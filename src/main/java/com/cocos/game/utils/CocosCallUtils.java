/*
 * init stores the given Context's application context in a static field, and calling it again
 * replaces the stored one.
 */
package com.cocos.game.utils;

import android.content.Context;

/** Keeps the application for the game scripts' calls into Java. */
public class CocosCallUtils {
    private static Context application;

    public static void init(Context context) {
        application = context.getApplicationContext();
    }
}
