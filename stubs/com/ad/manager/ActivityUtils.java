// Stand-in for the company's ad library: holds the activity that ads show over.
package com.ad.manager;

import android.app.Activity;

public class ActivityUtils {
    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void clearCurrentActivity() {
        currentActivity = null;
    }
}
