/*
 * Reports app-init and retention attribution events through ReportAction, using SharedPrefsUtils
 * to keep a stored ID, the first-init time, a shared cookie and which retention days were already
 * sent. getInstance keeps one instance and gives ReportAction its context on first creation.
 * appInit sends app_init and reschedules itself on the main looper while the init time or shared
 * cookie is unset. Each of those passes overwrites the init time that appRentention measures from.
 */
package com.obvalin.ttsdk.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvalin.ttsdk.server.net.SharedPrefsUtils;
import com.obvalin.ttsdk.server.report.ReportAction;

import java.util.HashSet;
import java.util.Set;

public class TTServerSDK {

    /**
     * Created by the first getInstance call; contexts passed to later calls are ignored.
     */
    private static TTServerSDK _instance = null;

    private Context context = null;
    private Set<String> tidAdSet = new HashSet<String>();
    private Set<String> tidRewardSet = new HashSet<String>();
    private Set<String> tidMaterialSet = new HashSet<String>();

    protected TTServerSDK(Context context) {
        this.context = context;
    }

    public static TTServerSDK getInstance(Context context) {
        if (_instance == null) {
            _instance = new TTServerSDK(context);
            ReportAction.initContext(context);
        }
        return _instance;
    }

    public void appInit(int times)
    {
        Log.d("ServerSDK", "appInit");
        // A millisecond timestamp string becomes the stored ID only when none is stored yet.
        if ("".equals(SharedPrefsUtils.getInstance(context).getStoredID())) {
            SharedPrefsUtils.getInstance(context).setStoredID(System.currentTimeMillis()+"");
        }

        if (SharedPrefsUtils.getInstance(context).getInitTime() == 0 || "".equals(SharedPrefsUtils.getInstance(context).getSharedCookie())) {
            SharedPrefsUtils.getInstance(context).setInitTime(System.currentTimeMillis());

            ReportAction.reportAttrEvent("app_init");

            // retry with a delay that grows by one minute per attempt
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    appInit(times+1);
                }
            }, times*60*1000);
        }
    }

    public void appRentention()
    {
        long firstOpenTime = SharedPrefsUtils.getInstance(context).getInitTime();
        long curTime = System.currentTimeMillis();
        double diff = (curTime - firstOpenTime) * 1.0 / 1000.0 / 86400.0;
        // Partial days round up, so 36 hours after init gives 1.5 and reports "rentention_2".
        int diffday = (int)Math.ceil(diff);
        if (!SharedPrefsUtils.getInstance(context).isRetention(diffday)) {
            SharedPrefsUtils.getInstance(context).setRetention(diffday);
            ReportAction.reportAttrEvent("rentention_" + diffday);
        }
    }
}
