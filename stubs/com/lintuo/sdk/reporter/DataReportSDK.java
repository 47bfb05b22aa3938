// Stand-in for the data reporting SDK, whose server can't be had: it asks the providers once and logs.
package com.lintuo.sdk.reporter;

import android.content.Context;
import android.util.Log;

import com.lintuo.sdk.reporter.config.SDKConfig;
import com.lintuo.sdk.reporter.provider.AsyncDataProvider;

public class DataReportSDK {
    private static final String TAG = "DataReportSDK";
    private static DataReportSDK instance;
    private SDKConfig config;

    public static synchronized DataReportSDK get() {
        if (instance == null) {
            instance = new DataReportSDK();
        }
        return instance;
    }

    public void initialize(Context context, SDKConfig config) {
        this.config = config;
        for (AsyncDataProvider<String> provider : config.getProviders()) {
            provider.getData(new AsyncDataProvider.DataCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    Log.d(TAG, provider.getProviderName() + ": " + data);
                }

                @Override
                public void onError(Exception error) {
                    Log.d(TAG, provider.getProviderName() + " failed: " + error);
                }
            });
        }
    }
}
