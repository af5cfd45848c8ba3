/*
 * Application subclass that holds process-wide singletons and starts third-party SDKs.
 * attachBaseContext installs MultiDex and gives WebView a per-process data directory. onCreate
 * then publishes the static context and instance before calling initThirdPartySdks, which reaches
 * them through getAppContext and getLocalBroadcastManager. The shared LocalBroadcastManager
 * carries the "package.exit" broadcast that exitApp sends and BaseActivity listens for. The static
 * oaid is filled asynchronously and read by the request-parameter listener.
 */
package com.obvalin.bidaai;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.obvalin.bidaai.utils.AndroidIdUtils;
import com.obvalin.bidaai.utils.AppManagerHolder;
import com.obvalin.bidaai.utils.SdkInitializer;
import com.obvalin.ttsdk.server.TTServerSDK;
import com.obvalin.ttsdk.server.net.RequestParamsHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import oaid.OaidCallback;
import oaid.OaidHelper;

import reactive.RxFactory;

import rx.subscriptions.CompositeSubscription;

import service.AppService;

public class MintsApplication extends MultiDexApplication {

    /**
     * Set only after the permission-flag check passes. initThirdPartySdks therefore runs its body
     * at most once per process, while a call rejected by the flag leaves later calls free to try
     * again.
     */
    private boolean thirdConfigDone = false;
    private static LocalBroadcastManager localBroadcastManager;
    private AppService serviceManager;

    private static MintsApplication instance;

    private static Context appContext;

    private CompositeSubscription subscriptions;

    private void initNetworkConfig() {
        // Each call adds another adapter to the global Logger. The thirdConfigDone guard keeps
        // this to one adapter, which prints seven stack frames and no thread info under the tag
        // "network".
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder().showThreadInfo(false)
                .methodOffset(0)
                .methodCount(7)
                .tag("network")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(config));

    }

    private void setWebViewDataDirectorySuffix() {
        // From API 28, WebView will not share one data directory between an app's processes, so
        // each non-main process gets its own suffix. The main process, whose name equals the
        // package name, keeps the default. setDataDirectorySuffix throws once WebView has been
        // used in the process, so this runs from attachBaseContext and the exception is caught.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix("dds_" + processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static MintsApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Created lazily from appContext, which is set in onCreate, so it depends on onCreate having
     * run.
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
        return localBroadcastManager;
    }

    /**
     * Finds the name by matching this process's pid in the running-process list. A null context or
     * no match returns null. Any exception, including one from a null list, is printed and also
     * returns null.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = infos.iterator();

                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo info = iterator.next();
                    if (info.pid == android.os.Process.myPid()) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before anything touches classes that may live in secondary dex files.
        MultiDex.install(base);
        setWebViewDataDirectorySuffix();
    }

    public CompositeSubscription getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = RxFactory.create();
        }
        return subscriptions;
    }

    public void exitApp() {
        Intent intent = new Intent();
        intent.setAction("package.exit");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Built with the action and category that BaseActivity's filter expects, so each
        // registered activity finishes itself on receipt.
        getLocalBroadcastManager().sendBroadcast(intent);
        System.gc();
    }

    public AppService getServiceManager() {
        if (serviceManager == null)
            serviceManager = AppService.Factory.create(this);
        return serviceManager;
    }

    public void initThirdPartySdks() {
        if (thirdConfigDone) return;
        // A missing "loan_permission_flag" counts as true, so SDK setup is skipped until that flag
        // is stored as false.
        if (AppManagerHolder.INSTANCE.getManager().getBoolean("loan_permission_flag", true)) {
            return;
        }
        Log.d("Application", "thirdConfig init");
        thirdConfigDone = true;

        SdkInitializer.init(this);

        // The OAID is fetched at most once per process. Errors are ignored and leave oaid null.
        if (oaid == null)
            OaidHelper.fetchOaid(this, new OaidCallback() {
                @Override
                public void onOaidReady(String supplier) {
                    oaid = supplier;
                }

                @Override
                public void onError(Exception e) {

                }
            });


        // The listener is asked on each call, so the params include oaid once the async fetch
        // completes. Before that, the "oaid" value is null, which HashMap accepts.
        RequestParamsHelper.registerListener(new RequestParamsHelper.RequestParamsListener() {
            @Override
            public Map<String, String> getDefaultParameters() {
                Log.i("Default", "getDefaultParameters");
                Map<String, String> params = new HashMap<>();
                Log.i("Default", "getDefaultParameters3 oaid:" + oaid);
                params.put("anid", AndroidIdUtils.getAndroidId(getAppContext()));
                params.put("oaid", oaid);
                return params;
            }
        });

        //启动SDK
        TTServerSDK.getInstance(this);

        initNetworkConfig();

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    private static String oaid;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before initThirdPartySdks because the SDK setup and the request listener reach
        // them through the static getters.
        appContext = getApplicationContext();
        instance = this;

        initThirdPartySdks();

    }

}
