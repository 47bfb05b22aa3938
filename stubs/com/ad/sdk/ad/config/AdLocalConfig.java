// Stand-in for the company's ad library: the ids that its ad requests carry.
package com.ad.sdk.ad.config;

public class AdLocalConfig {
    private static AdLocalConfig instance;
    private String oaid;
    private String referrer;

    public static synchronized AdLocalConfig getInstance() {
        if (instance == null) {
            instance = new AdLocalConfig();
        }
        return instance;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
