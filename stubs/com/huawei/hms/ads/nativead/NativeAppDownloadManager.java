// Stand-in for HUAWEI Ads' download manager: keeps the listener that downloads report to.
package com.huawei.hms.ads.nativead;

import android.content.Context;

public class NativeAppDownloadManager {
    private static NativeAppDownloadManager instance;
    private AppDownloadListener listener;

    public static synchronized NativeAppDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAppDownloadManager();
        }
        return instance;
    }

    public void setAppDownloadListener(AppDownloadListener listener) {
        this.listener = listener;
    }

    public interface AppDownloadListener {
        void onAppOpen(String status, String pgName);

        void onStatusChanged(String status, String pgName);

        void onDownloadProgress(int progress, String pgName);

        void onUserCancel(String status, String pgName);
    }
}
