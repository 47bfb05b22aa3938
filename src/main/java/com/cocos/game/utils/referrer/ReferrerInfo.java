/*
 * Immutable holder of the referrer string; HuaweiReferrerManager builds one only from a non-empty
 * string.
 */
package com.cocos.game.utils.referrer;

/** The install referrer that AppGallery recorded for this app. */
public class ReferrerInfo {
    private final String installReferrer;

    public ReferrerInfo(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
