// Stand-in for HUAWEI Ads, which is not rebuilt here.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    /**
     * The real HwAds.init starts the HUAWEI Ads SDK; this one does nothing.
     */
    public static void init(Context context) {
    }
}
