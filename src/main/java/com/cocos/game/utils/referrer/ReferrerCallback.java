/*
 * Receives the result of one HuaweiReferrerManager refresh, on that manager's worker thread.
 */
package com.cocos.game.utils.referrer;

public interface ReferrerCallback {
    void onSuccess(ReferrerInfo referrerInfo);

    void onError(String error);
}
