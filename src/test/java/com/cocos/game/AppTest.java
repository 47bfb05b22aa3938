/*
 * Robolectric tests of App's start-up: the first-launch time, the consent gate on SDK start-up,
 * the OAID and referrer providers handed to the reporting SDK, current-activity tracking and
 * download status reports. Before each test, resetProcessState clears the statics of App and the
 * SDK classes so that tryInit can start everything again. Helpers read SDK state by reflection.
 * They poll with await because the OAID lookup, the referrer query and the providers answer on
 * background threads.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import com.ad.manager.ActivityUtils;
import com.ad.sdk.ad.bean.DownloadReport;
import com.ad.sdk.ad.config.AdLocalConfig;
import com.cocos.game.utils.referrer.HuaweiReferrerManager;
import com.cocos.game.utils.referrer.ReferrerCallback;
import com.cocos.game.utils.referrer.ReferrerInfo;
import com.huawei.hms.ads.nativead.NativeAppDownloadManager;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.lintuo.sdk.reporter.DataReportSDK;
import com.lintuo.sdk.reporter.config.SDKConfig;
import com.lintuo.sdk.reporter.provider.AsyncDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String PACKAGE = "com.example.offered";

    private App app;

    /**
     * Runs before each test. Clearing hasInitRun lets tryInit start the SDKs again, and the nulled
     * singletons are rebuilt on their next getInstance or get call.
     */
    @Before
    public void resetProcessState() {
        // Robolectric keeps statics between tests; a real process starts without them.
        ((AtomicBoolean) ReflectionHelpers.getStaticField(App.class, "hasInitRun")).set(false);
        ReflectionHelpers.setStaticField(DataReportSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(NativeAppDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HuaweiReferrerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdLocalConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(HuaweiMobileServicesUtil.class, "application", null);
        // Robolectric has already run this application's onCreate before the test body, so the
        // first-launch record exists.
        app = (App) RuntimeEnvironment.getApplication();
    }

    /**
     * initTime is written only when missing: after the first onCreate it equals getStartTime, and
     * a stored 5 survives a second onCreate. Without consent no SDK starts and no download
     * listener is set.
     */
    @Test
    public void startRecordsFirstLaunchAndWaitsForConsent() {
        assertSame(app, App.get());
        assertEquals(app.getStartTime(), prefs().getLong("initTime", 0));

        prefs().edit().putLong("initTime", 5).commit();
        app.onCreate();
        assertEquals(5, prefs().getLong("initTime", 0));

        assertFalse(app.isHwAdsInit());
        assertNull(downloadListener());
    }

    /**
     * After consent, tryInit starts HUAWEI Ads, hands the app to HMS, sets the download listener
     * and gives the reporting SDK a config; a second tryInit does nothing.
     */
    @Test
    public void consentStartsSdksOnce() {
        agreeAndInit();
        assertTrue(app.isHwAdsInit());
        assertSame(app, ReflectionHelpers.getStaticField(HuaweiMobileServicesUtil.class, "application"));
        assertNotNull(downloadListener());
        assertNotNull(ReflectionHelpers.getField(DataReportSDK.get(), "config"));

        // Clearing config makes a second initialization visible, because initialize would set
        // config again.
        ReflectionHelpers.setField(DataReportSDK.get(), "config", null);
        app.tryInit();
        assertNull(ReflectionHelpers.getField(DataReportSDK.get(), "config"));
    }

    @Test
    public void oaidComesFromDeviceId() {
        // AdvertisingIdClient reads ANDROID_ID here, so this value becomes the OAID that tryInit
        // stores in AdLocalConfig and that the oaid provider returns.
        setAndroidId("device-1");
        agreeAndInit();
        assertEquals("device-1", await(() -> ReflectionHelpers.getField(AdLocalConfig.getInstance(), "oaid")));
        assertEquals("device-1", ask("oaid"));

        // ask calls the provider again, so each id set here is read afresh. An empty id is a
        // successful lookup, which the provider reports as a Not found oaid error.
        setAndroidId("");
        assertTrue(ask("oaid").contains("Not found oaid"));

        // A null id makes AdvertisingIdClient throw IOException, and the provider passes that
        // exception on as its error.
        setAndroidId(null);
        assertTrue(ask("oaid").contains("IOException"));
    }

    /**
     * With no provider registered under AppGallery's authority, the refresh fails and the extra
     * provider reports Not found referrer. Once one is registered, the referrer reaches the
     * manager's cache, the extra provider and AdLocalConfig.
     */
    @Test
    public void installReferrerComesFromAppGallery() {
        agreeAndInit();
        HuaweiReferrerManager manager = HuaweiReferrerManager.getInstance(app);
        assertEquals("failed", refresh(manager));
        assertTrue(ask("extra").contains("Not found referrer"));

        // Registers the provider under the authority of the manager's REFERRER_URI, so the
        // manager's query now reaches AppGalleryProvider.
        Robolectric.setupContentProvider(AppGalleryProvider.class, "com.huawei.appmarket.commondata");
        assertEquals("utm_source=ad", refresh(manager));
        assertEquals("utm_source=ad", manager.getReferrerInfo().getInstallReferrer());
        assertEquals("utm_source=ad", ask("extra"));
        assertEquals("utm_source=ad", ReflectionHelpers.getField(AdLocalConfig.getInstance(), "referrer"));
    }

    /**
     * Needs no consent. Setting up an activity makes it current, destroying the older of two
     * leaves the newer one current, and destroying the last clears it.
     */
    @Test
    public void currentActivityFollowsLifecycle() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), ActivityUtils.getCurrentActivity());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop().destroy();
        assertSame(second.get(), ActivityUtils.getCurrentActivity());

        second.pause().stop().destroy();
        assertNull(ActivityUtils.getCurrentActivity());
    }

    /**
     * Reports need both a DownloadReport in getDownloadButton and a recorded download. INSTALLED
     * drops both, so later statuses for that package log nothing.
     */
    @Test
    public void downloadStatusesAreReportedUntilInstalled() {
        agreeAndInit();
        app.getDownloadButton().put(PACKAGE, new DownloadReport(PACKAGE, "params", 100));
        NativeAppDownloadManager.AppDownloadListener listener = downloadListener();

        listener.onStatusChanged("WAITING", PACKAGE);
        // WAITING records the package under the DOWNLOADING preference but logs no report.
        assertTrue(app.hasDataDownload(PACKAGE));
        assertEquals(List.of(), reports());

        // Each status logs "event <type> <builder> <eventTime>" with these types: DOWNLOADING 12,
        // PAUSE 13, RESUME 14, DOWNLOADED 15, INSTALL 15, INSTALLED 16.
        for (String status : new String[]{"DOWNLOADING", "PAUSE", "RESUME", "DOWNLOADED", "INSTALL", "INSTALLED"}) {
            listener.onStatusChanged(status, PACKAGE);
        }
        // After INSTALLED no report is left for PACKAGE, and the unknown package never had one, so
        // neither call logs.
        listener.onStatusChanged("DOWNLOADING", PACKAGE);
        listener.onStatusChanged("DOWNLOADING", "com.example.unknown");

        assertEquals(Arrays.asList("event 12 params 100", "event 13 params 100", "event 14 params 100",
                "event 15 params 100", "event 15 params 100", "event 16 params 100"), reports());
        assertFalse(app.hasDataDownload(PACKAGE));
        assertFalse(app.hasDataDownload("com.example.unknown"));
        assertTrue(app.getDownloadButton().isEmpty());
    }

    /**
     * hasDataDownload answers false, without throwing, for an empty name and for stored text that
     * is not JSON.
     */
    @Test
    public void downloadRecordsSurviveBadDataAndKeepOneEntry() {
        assertFalse(app.hasDataDownload(""));
        prefs().edit().putString("DOWNLOADING", "{not json").commit();
        assertFalse(app.hasDataDownload(PACKAGE));

        agreeAndInit();
        app.getDownloadButton().put(PACKAGE, new DownloadReport(PACKAGE, "params", 100));
        downloadListener().onStatusChanged("WAITING", PACKAGE);
        downloadListener().onStatusChanged("RESUME", PACKAGE);
        // After WAITING and RESUME the JSON record holds the package once, and deleteDataDownload
        // then removes it.
        assertEquals("{\"downLoading\":[\"" + PACKAGE + "\"]}", prefs().getString("DOWNLOADING", ""));

        app.deleteDataDownload(PACKAGE);
        assertFalse(app.hasDataDownload(PACKAGE));
    }

    /** Records consent as the consent screen does, then calls tryInit as it does. */
    private void agreeAndInit() {
        prefs().edit().putBoolean("userConsentAgreed", true).commit();
        App.get().tryInit();
    }

    /**
     * The same file name that SharePreferenceUtils uses, so values written here are the ones the
     * app reads.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * Writing null leaves the setting returning null, which is what the failing OAID lookup relies
     * on.
     */
    private void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * The listener that tryInit set on the download manager singleton; it is null before consent.
     */
    private NativeAppDownloadManager.AppDownloadListener downloadListener() {
        return ReflectionHelpers.getField(NativeAppDownloadManager.getInstance(app), "listener");
    }

    /**
     * Each download report is one log line under the AdReportManager tag, so the messages give the
     * reports in order.
     */
    private static List<String> reports() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdReportManager")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The referrer that a refresh finds, or "failed". */
    private static String refresh(HuaweiReferrerManager manager) {
        AtomicReference<String> answer = new AtomicReference<>();
        manager.refreshReferrerData(new ReferrerCallback() {
            @Override
            public void onSuccess(ReferrerInfo referrerInfo) {
                answer.set(referrerInfo.getInstallReferrer());
            }

            @Override
            public void onError(String error) {
                answer.set("failed");
            }
        });
        // The callback runs on the manager's worker, so the answer is polled; while the reference
        // is unset, await keeps waiting.
        return await(answer::get);
    }

    /** Asks a registered provider as the reporting SDK does: its value, or the error it gave. */
    private static String ask(String providerName) {
        // Needs tryInit to have run, since only initialize sets config.
        SDKConfig config = ReflectionHelpers.getField(DataReportSDK.get(), "config");
        AtomicReference<String> answer = new AtomicReference<>();
        for (AsyncDataProvider<String> provider : config.getProviders()) {
            if (provider.getProviderName().equals(providerName)) {
                provider.getData(new AsyncDataProvider.DataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        answer.set(data);
                    }

                    @Override
                    public void onError(Exception error) {
                        // An error becomes "failed: " plus the exception's toString, which is why
                        // the tests match its message with contains.
                        answer.set("failed: " + error);
                    }
                });
            }
        }
        return await(answer::get);
    }

    /**
     * Polls every 10 ms, up to 500 times (about 5 seconds), for a non-null value; a value that
     * stays null fails the test.
     */
    private static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 500; i++) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no answer within 5 seconds");
        // fail throws, so this return only satisfies the method's return type.
        return null;
    }

    /** Stands in for AppGallery's install referrer provider: answers for the app's own package. */
    public static class AppGalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"referrer"});
            // Only a query whose first selection argument is this app's package gets the row. The
            // manager passes getPackageName there, so its query matches.
            if (selectionArgs != null && getContext().getPackageName().equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"utm_source=ad"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
