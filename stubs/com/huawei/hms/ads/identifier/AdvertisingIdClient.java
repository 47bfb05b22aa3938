// Stand-in for HMS Core's id service: the device's ANDROID_ID is the id.
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // HMS Core's client asks its identifier service and can throw IOException when that fails.
        // Here only a null ANDROID_ID throws, and an empty one is returned as the id.
        if (id == null) {
            throw new IOException("No advertising id on this device");
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
