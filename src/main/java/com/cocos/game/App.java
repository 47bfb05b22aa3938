/*
 * Keeps app-wide setup in the main process. It records the first launch time, tracks the current
 * Activity, and runs a one-time setup of the Huawei ads, ID and referrer helpers and the
 * DataReportSDK reporter once the user has agreed to consent. onCreate prepares preferences and
 * then calls tryInit, which does nothing until consent is stored and can be called again later; a
 * static flag limits the setup body to one run per process. Callers fill downloadButton with a
 * DownloadReport per package name. The native download listener then reports each status change
 * for those packages and keeps a JSON list of in-progress package names in shared preferences
 * under "DOWNLOADING".
 */
package com.cocos.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.ad.manager.ActivityUtils;
import com.ad.manager.AdReportManager;
import com.ad.netapi.bean.DownloadingBean;
import com.ad.sdk.ad.bean.DownloadReport;
import com.ad.sdk.ad.config.AdLocalConfig;
import com.cocos.game.ad.HuaweiAdSDK;
import com.cocos.game.utils.CocosCallUtils;
import com.cocos.game.utils.HuaweiIDUtils;
import com.cocos.game.utils.SharePreferenceUtils;
import com.cocos.game.utils.referrer.HuaweiReferrerManager;
import com.cocos.game.utils.referrer.ReferrerCallback;
import com.cocos.game.utils.referrer.ReferrerInfo;
import com.google.gson.Gson;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.nativead.NativeAppDownloadManager;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.lintuo.sdk.reporter.DataReportSDK;
import com.lintuo.sdk.reporter.config.ReportMode;
import com.lintuo.sdk.reporter.config.SDKConfig;
import com.lintuo.sdk.reporter.provider.AsyncDataProvider;
import com.lintuo.sdk.reporter.provider.ExtraDataProvider;
import com.lintuo.sdk.reporter.provider.OAIDProvider;
import com.lintuo.sdk.reporter.utils.SDKLogger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class App extends Application {
    /**
     * Static, so it is shared by the whole process; once true, every later tryInit call returns at
     * once.
     */
    private static final AtomicBoolean hasInitRun = new AtomicBoolean();
    private static final String TAG = "MyApplication";
    /**
     * Becomes true only inside tryInit, right after HwAds.init, and is exposed through
     * isHwAdsInit.
     */
    private boolean isHwAdsInit = false;
    /**
     * Maps a package name to its DownloadReport; the download listener reads entries from it and
     * removes an entry when its package reaches INSTALLED.
     */
    private final ArrayMap<String, DownloadReport> downloadButton = new ArrayMap<>();

    public boolean isHwAdsInit() {
        return isHwAdsInit;
    }

    /**
     * Returns the live map rather than a copy, so entries that callers add here are the ones the
     * download listener later finds.
     */
    public ArrayMap<String, DownloadReport> getDownloadButton() {
        return downloadButton;
    }

    /**
     * Guards setNativeDownloadListenr so the listener is registered at most once per App instance.
     */
    private boolean isSetNativeDownloadListenr = false;

    /**
     * Set in onCreate, so App.get() returns null if called before the application is created.
     */
    private static App instance;
    private long lastShowTime;
    // 启动时间
    private long startTime;
    private int momentId = 0;

    public void exsplashAd() {
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Captured before the process check, so getStartTime has a value in every process.
        this.startTime = System.currentTimeMillis();
        // Assigned before any setup runs, because code reached during setup, such as the
        // extra-data provider, calls App.get().
        instance = this;
        // 检查是否是主进程，避免多进程重复初始化
        if (isMainProcess()) {
            Log.i(TAG, "Running in main process, initializing components");
            // SharePreferenceUtils must be initialised here before getInstance is used, both below
            // and inside tryInit.
            SharePreferenceUtils.init(instance);
            long time = SharePreferenceUtils.getInstance().getLong("initTime", 0);
            // Stores the first-launch time only when none is saved yet. For example, the first
            // launch at 1000 stores 1000, and a later launch at 5000 leaves 1000 in place.
            if (time <= 0) {
                SharePreferenceUtils.getInstance().putLong("initTime", startTime);
            }

            CocosCallUtils.init(this);
            // 初始化Activity生命周期监听
            registerActivityObserver();
            // Runs after preferences are ready, since tryInit reads the consent flag from them.
            tryInit();
        } else {
            Log.i(TAG, "Running in non-main process, skipping initialization");
        }
        
        exsplashAd();
    }

    public void tryInit() {
        if (hasInitRun.get()) {
            return;
        }
        // Without consent the flag stays false, so a later tryInit call after consent is given can
        // still run the full setup.
        if (SharePreferenceUtils.getInstance().isUserConsentAgreed()) {
            // The flag is set before any SDK call, so if a later step throws, further tryInit
            // calls will not retry the setup.
            hasInitRun.set(true);
            HwAds.init(this);
            isHwAdsInit = true;
            // In a non-main process, only HwAds, the OAID lookup, the reporter and the download
            // listener are set up; the ad SDK, ID utils and referrer manager are skipped.
            if (isMainProcess()) {
                HuaweiAdSDK.init(this);
                // 将应用上下文交给华为移动服务
                HuaweiMobileServicesUtil.setApplication((Application) getApplicationContext());
                HuaweiIDUtils.init(this);
                // The manager is initialised before its data is refreshed; the refreshed referrer
                // is what the extra-data provider later reads through getReferrerInfo.
                HuaweiReferrerManager.getInstance(this).init();
                // 调用refreshReferrerData来获取Referrer数据
                HuaweiReferrerManager.getInstance(this).refreshReferrerData(new ReferrerCallback() {
                    @Override
                    public void onSuccess(ReferrerInfo referrerInfo) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }
            Log.d("DataReportSDK", "初始化进程");
            // 获取OAID
            HuaweiIDUtils.getId(new HuaweiIDUtils.IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    // 处理OAID
                    Log.i(TAG, "oaid success ==> " + oaid);
                    if (!TextUtils.isEmpty(oaid)) {
                        AdLocalConfig.getInstance().setOaid(oaid);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    // Retries exactly once; a second failure is ignored, so the reporter's OAID
                    // provider may need to fetch the value itself.
                    Log.i(TAG, "oaid error ==> " + error);
                    // 重试
                    HuaweiIDUtils.getId(new HuaweiIDUtils.IGetter() {
                        @Override
                        public void onOAIDGetComplete(String oaid) {
                            // 处理OAID
                            Log.i(TAG, "oaid success ==> " + oaid);
                            if (!TextUtils.isEmpty(oaid)) {
                                AdLocalConfig.getInstance().setOaid(oaid);
                            }
                        }

                        @Override
                        public void onOAIDGetError(Exception error) {
                        }
                    });
                }
            });
            // 初始化数据上报SDK
            DataReportSDK.get().initialize(this,
                    new SDKConfig.Builder()
                            .serverUrl("https://api.reporting.example")
                            .autoTimeTrackingEnabled(true)
                            .defaultReportMode(ReportMode.REAL_TIME)
                            .logLevel(SDKLogger.LogLevel.DEBUG)
                            .debounceEnabled(true)
                            .autoCrashTrackingEnabled(true)
                            .sessionTrackingEnabled(true)
                            // 注册 OAID 提供器
                            .registerOAIDProvider(new OAIDProvider() {
                                // Runs a fresh OAID lookup for each request from the reporter
                                // instead of reusing the value cached above.
                                @Override
                                public void getData(AsyncDataProvider.DataCallback<String> callback) {
                                    HuaweiIDUtils.getId(new HuaweiIDUtils.IGetter() {
                                        @Override
                                        public void onOAIDGetComplete(String oaid) {
                                            // An empty OAID is reported to the reporter as an
                                            // error, not as a successful empty value.
                                            if (TextUtils.isEmpty(oaid)) {
                                                if (callback != null) {
                                                    callback.onError(new RuntimeException("Not found oaid"));
                                                }
                                                return;
                                            }
                                            // The cache is updated before the callback fires, so
                                            // AdLocalConfig already holds the value when the
                                            // reporter receives it.
                                            AdLocalConfig.getInstance().setOaid(oaid);
                                            if (callback != null) {
                                                callback.onSuccess(oaid);
                                                Log.d("MyApplication", "onOAIDGetComplete: " + oaid);
                                            }
                                        }

                                        @Override
                                        public void onOAIDGetError(Exception error) {
                                            if (callback != null) {
                                                callback.onError(error);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public String getProviderName() {
                                    return "oaid";
                                }
                            })
                            // 注册 其他 提供器
                            .registerExtraDataProvider(new ExtraDataProvider() {
                                @Override
                                public void getData(AsyncDataProvider.DataCallback<String> callback) {
                                    // Reads whatever referrer the manager holds at the moment of
                                    // the request and does not wait for refreshReferrerData; if
                                    // the refresh has not finished, the request ends in an error.
                                    ReferrerInfo referrerInfo = HuaweiReferrerManager.getInstance(App.get()).getReferrerInfo();
                                    if (referrerInfo == null || TextUtils.isEmpty(referrerInfo.getInstallReferrer())) {
                                        callback.onError(new RuntimeException("Not found referrer"));
                                        return;
                                    }
                                    // 处理成功的Referrer数据
                                    callback.onSuccess(referrerInfo.getInstallReferrer());
                                    // The referrer is cached in AdLocalConfig only after it has
                                    // been handed to the reporter.
                                    AdLocalConfig.getInstance().setReferrer(referrerInfo.getInstallReferrer());
                                }

                                @Override
                                public String getProviderName() {
                                    return "extra";
                                }
                            })
                            .build());
            // Registered last, and only on the consent path, so download status changes are not
            // handled before consent.
            setNativeDownloadListenr();
        }
    }

    public void setNativeDownloadListenr() {
        // Later calls return here, so the listener is not registered twice.
        if (isSetNativeDownloadListenr) {
            return;
        }
        isSetNativeDownloadListenr = true;
        NativeAppDownloadManager.getInstance(this).setAppDownloadListener(new NativeAppDownloadManager.AppDownloadListener() {
            @Override
            public void onAppOpen(String status, String pgName) {
                Log.d("MyApplication", "NativeAppDownloadManager onAppOpen: " + status + " " + pgName);
            }

            @Override
            public void onStatusChanged(String status, String pgName) {
                Log.d("MyApplication", "NativeAppDownloadManager onStatusChanged: " + status + " " + pgName + " ::: " + downloadButton);
                // Only packages that have an entry in downloadButton are handled; status changes
                // for any other package are only logged.
                DownloadReport downloadReport = downloadButton.get(pgName);
                if (downloadReport != null) {
                    Log.d("MyApplication", "NativeAppDownloadManager onStatusChanged: downlaod report");
                    // WAITING only saves the package name. DOWNLOADING and RESUME save it and
                    // report. PAUSE, DOWNLOADED and INSTALL only report. INSTALLED deletes the
                    // saved name, reports and drops the map entry. Any other status does nothing.
                    // For example, DOWNLOADING for "a.b" adds "a.b" to the saved list once and
                    // reports code 12.
                    if ("WAITING".equals(status)) {
                        // The saved name comes from downloadReport.getPgName(), while the map
                        // lookup uses the listener's pgName argument.
                        saveDataDownload(downloadReport.getPgName());
                    } else if ("DOWNLOADING".equals(status)) {
                        saveDataDownload(downloadReport.getPgName());
                        Log.d("MyApplication", "onStatusChanged: repot EVENT_TYPE_DOWNLOAD");
                        // Every report passes the entry's builder and event time along with a
                        // numeric code that is distinct for each status branch.
                        AdReportManager.reportGenericDownloadEvent(12, downloadReport.getBuilder(), downloadReport.getEventTime());
                    } else if ("PAUSE".equals(status)) {
                        Log.d("MyApplication", "onStatusChanged: repot EVENT_TYPE_PAUSE");
                        AdReportManager.reportGenericDownloadEvent(13, downloadReport.getBuilder(), downloadReport.getEventTime());
                    } else if ("RESUME".equals(status)) {
                        saveDataDownload(downloadReport.getPgName());
                        Log.d("MyApplication", "onStatusChanged: repot EVENT_TYPE_RESUM");
                        AdReportManager.reportGenericDownloadEvent(14, downloadReport.getBuilder(), downloadReport.getEventTime());
                    } else if ("DOWNLOADED".equals(status) || "INSTALL".equals(status)) {
                        Log.d("MyApplication", "onStatusChanged: repot EVENT_TYPE_DOWNLOADED " + status);
                        AdReportManager.reportGenericDownloadEvent(15, downloadReport.getBuilder(), downloadReport.getEventTime());
                    } else if ("INSTALLED".equals(status)) {
                        deleteDataDownload(downloadReport.getPgName());
                        Log.d("MyApplication", "onStatusChanged: repot EVENT_TYPE_INSTALLED");
                        AdReportManager.reportGenericDownloadEvent(16, downloadReport.getBuilder(), downloadReport.getEventTime());
                        // 移除记录
                        downloadButton.remove(pgName);
                    }
                }
            }

            @Override
            public void onDownloadProgress(int progress, String pgName) {
            }

            @Override
            public void onUserCancel(String status, String pgName) {
                Log.d("MyApplication", "NativeAppDownloadManager onUserCancel: " + status + " " + pgName);
            }
        });
    }

    public void setQuickOpenAd(int quickOpenValue) {
    }

    public long getStartTime() {
        return startTime;
    }

    public static App get() {
        return instance;
    }

    /**
     * 判断是否为主进程
     * 通过获取当前进程名称并与包名比较来判断
     */
    private boolean isMainProcess() {
        try {
            // If the manager cannot be obtained, the method falls back to treating this as the
            // main process, so initialisation still runs.
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                // 无法获取ActivityManager，默认当作主进程
                return true;
            }

            String packageName = getPackageName();
            int myPid = Process.myPid();

            // 遍历所有进程，找到当前进程并获取其进程名称
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.pid == myPid) {
                    // The main process's name equals the package name, while a process declared
                    // with its own name, such as "pkg:remote", gives false.
                    boolean isMainProcess = TextUtils.equals(processInfo.processName, packageName);
                    Log.d(TAG, "Process check - PID: " + myPid + ", ProcessName: " + processInfo.processName +
                            ", PackageName: " + packageName + ", IsMainProcess: " + isMainProcess);
                    return isMainProcess;
                }
            }

            // 如果找不到当前进程信息，默认当作主进程
            Log.w(TAG, "Could not find process info for current PID: " + myPid);
            // Finding no matching PID also counts as the main process.
            return true;
        } catch (Exception e) {
            // 出现异常时默认当作主进程，避免应用无法正常初始化
            Log.e(TAG, "Error checking main process", e);
            return true;
        }
    }

    /** 注册维护当前Activity的生命周期监听器 */
    private void registerActivityObserver() {
        // The current Activity is set on create, start and resume, so ActivityUtils holds the most
        // recent of these; pause and stop leave it unchanged.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "Activity created: " + activity.getClass().getSimpleName());
                // 设置当前 Activity
                ActivityUtils.setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "Activity started: " + activity.getClass().getSimpleName());
                // 设置当前Activity
                ActivityUtils.setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "Activity resumed: " + activity.getClass().getSimpleName());
                // 设置当前 Activity
                ActivityUtils.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "Activity paused: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "Activity stopped: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d(TAG, "Activity save instance state: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "Activity destroyed: " + activity.getClass().getSimpleName());
                // 如果销毁的是当前 Activity，清除引用
                if (ActivityUtils.getCurrentActivity() == activity) {
                    ActivityUtils.clearCurrentActivity();
                }
            }
        });
    }

    /**
     * 存储正在下载的应用包名（确保同一包名不重复）
     * @param pgName 应用包名
     */
    private void saveDataDownload(String pgName) {
        // Reads the saved JSON, edits it and writes it back; the read and the write are separate
        // preference calls.
        Gson gson = new Gson();
        String json = SharePreferenceUtils.getInstance().getString("DOWNLOADING", "");
        DownloadingBean downloadingBean = null;

        // 1. 安全解析JSON，捕获异常避免崩溃
        if (!TextUtils.isEmpty(json)) {
            try {
                // Malformed JSON is discarded, and the list starts again holding only this
                // package.
                downloadingBean = gson.fromJson(json, DownloadingBean.class);
            } catch (Exception e) {
                // JSON解析错误时，重置为新对象
                downloadingBean = null;
            }
        }

        // 2. 初始化对象（包括list初始化）
        if (downloadingBean == null) {
            // A fresh bean gets a new list holding just the given package.
            downloadingBean = new DownloadingBean();
            downloadingBean.setDownLoading(new ArrayList<>());
            downloadingBean.getDownLoading().add(pgName);
        } else {
            // 3. 包名不存在时才添加
            if (!downloadingBean.getDownLoading().contains(pgName)) {
                downloadingBean.getDownLoading().add(pgName);
            }
        }

        // 4. 保存数据
        String saveJson = gson.toJson(downloadingBean);
        Log.d(TAG, "saveDataDownload: " + saveJson);
        SharePreferenceUtils.getInstance().putString("DOWNLOADING", saveJson);
    }

    /**
     * 删除正在下载的应用包名
     * @param pgName 应用包名
     */
    public void deleteDataDownload(String pgName) {
        // An empty or null name returns without reading or writing storage.
        if (TextUtils.isEmpty(pgName)) {
            return;
        }

        Gson gson = new Gson();
        String json = SharePreferenceUtils.getInstance().getString("DOWNLOADING", "");
        DownloadingBean downloadingBean = null;

        // 安全解析JSON
        if (!TextUtils.isEmpty(json)) {
            try {
                downloadingBean = gson.fromJson(json, DownloadingBean.class);
            } catch (Exception e) {
                downloadingBean = null;
            }
        }

        // 删除指定包名
        if (downloadingBean != null && downloadingBean.getDownLoading().contains(pgName)) {
            downloadingBean.getDownLoading().remove(pgName);
        }

        // 保存修改
        String saveJson = gson.toJson(downloadingBean);
        SharePreferenceUtils.getInstance().putString("DOWNLOADING", saveJson);
    }

    /**
     * 判断是否有正在下载该应用的记录
     * @param pgName 应用包名
     * @return true表示正在下载，false表示未下载
     */
    public boolean hasDataDownload(String pgName) {
        // Empty names are never treated as downloading.
        if (TextUtils.isEmpty(pgName)) {
            return false;
        }

        Gson gson = new Gson();
        String json = SharePreferenceUtils.getInstance().getString("DOWNLOADING", "");
        DownloadingBean downloadingBean = null;

        // 安全解析JSON
        if (!TextUtils.isEmpty(json)) {
            try {
                // Unlike the save path, a parse error here returns false instead of resetting the
                // stored data.
                downloadingBean = gson.fromJson(json, DownloadingBean.class);
            } catch (Exception e) {
                // JSON解析错误时，返回false
                return false;
            }
        }

        // 检查是否包含该包名
        return downloadingBean != null && downloadingBean.getDownLoading().contains(pgName);
    }
}
