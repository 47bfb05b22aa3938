/*
 * Queries AppGallery's content provider for this package's install referrer on one background
 * thread and caches the last referrer found. getInstance makes one manager per process and keeps
 * the application context of its first caller. init must run before refreshReferrerData, since the
 * refresh runs on the worker that init creates. Each refresh calls its callback once on that
 * worker: onSuccess with the new referrer, or onError when the query threw, gave no row or gave an
 * empty string. After an error, getReferrerInfo keeps returning the earlier value, or null.
 */
package com.cocos.game.utils.referrer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reads the install referrer from HUAWEI AppGallery's provider. */
public class HuaweiReferrerManager {
    private static final String TAG = "HuaweiReferrerManager";
    private static final Uri REFERRER_URI = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
    private static HuaweiReferrerManager instance;
    private final Context context;
    /**
     * Created once by init and never shut down here, so one thread runs every refresh in the order
     * the refreshes were submitted.
     */
    private ExecutorService worker;
    // Written on the worker, read from any thread.
    private volatile ReferrerInfo referrerInfo;

    private HuaweiReferrerManager(Context context) {
        this.context = context;
    }

    public static synchronized HuaweiReferrerManager getInstance(Context context) {
        // synchronized makes two first calls from different threads share one instance; the
        // contexts of later calls are ignored.
        if (instance == null) {
            instance = new HuaweiReferrerManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    /** Queries on the worker; a failure keeps the referrer found before. */
    public void refreshReferrerData(ReferrerCallback callback) {
        worker.execute(() -> {
            String referrer = null;
            // The package name is the only selection argument, and the referrer is read from
            // column 0 of the first row.
            try (Cursor cursor = context.getContentResolver().query(REFERRER_URI, null, null,
                    new String[]{context.getPackageName()}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    referrer = cursor.getString(0);
                }
            } catch (Exception e) {
                // A failed query is only logged, then handled below like an empty result.
                Log.w(TAG, "Referrer query failed", e);
            }
            // Covers a null cursor, no rows, a null column and an empty string alike.
            if (TextUtils.isEmpty(referrer)) {
                callback.onError("No install referrer from AppGallery");
                return;
            }
            // The cache is set before the callback, so getReferrerInfo already returns the new
            // value inside onSuccess.
            referrerInfo = new ReferrerInfo(referrer);
            callback.onSuccess(referrerInfo);
        });
    }

    public ReferrerInfo getReferrerInfo() {
        return referrerInfo;
    }
}
