// Stand-in for the company's ad library: logs the report that its ad server would get.
package com.ad.manager;

import android.util.Log;

public class AdReportManager {
    private static final String TAG = "AdReportManager";

    public static void reportGenericDownloadEvent(int eventType, Object builder, long eventTime) {
        Log.d(TAG, "event " + eventType + " " + builder + " " + eventTime);
    }
}
