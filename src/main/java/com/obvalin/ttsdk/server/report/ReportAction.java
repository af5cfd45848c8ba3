/*
 * Sends analytics and ad event reports to a server in the background. Each public reportX method
 * wraps its arguments in a report bean and passes it to report. On a ThreadPool thread, report
 * serializes the bean to JSON with Gson, picks a URL from BaseHttpUtils by the bean's type and
 * hands both to toServer for a JSON POST. A successful response may carry sp_cookie and
 * share_cookie values, which are saved through SharedPrefsUtils. All steps read the static context
 * set by initContext, so initContext needs to run first; until then getContext returns null.
 */
package com.obvalin.ttsdk.server.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obvalin.ttsdk.server.bean.report.AdReport;
import com.obvalin.ttsdk.server.bean.report.AttrEvent;
import com.obvalin.ttsdk.server.bean.report.BaseReport;
import com.obvalin.ttsdk.server.bean.report.BhvEvent;
import com.obvalin.ttsdk.server.bean.report.RewardMaterialReport;
import com.obvalin.ttsdk.server.bean.report.RewardReport;
import com.obvalin.ttsdk.server.net.BaseHttpUtils;
import com.obvalin.ttsdk.server.net.HttpUtils;
import com.obvalin.ttsdk.server.net.NetCallBack;
import com.obvalin.ttsdk.server.net.SharedPrefsUtils;
import com.obvalin.ttsdk.server.util.ThreadPool;

import org.json.JSONObject;

public class ReportAction {
    public static final String TAG = ReportAction.class.getSimpleName();


    public static Context getContext() {
        return context;
    }

    /**
     * Static and shared by all reports; replaced by each initContext call and read on the worker
     * thread when a report runs, not when it is queued.
     */
    private static Context context;

    public static void initContext(Context context) {
        ReportAction.context = context;
    }


    public static void reportAd(String eventKey, String adType, String requestId, String adnName,
                                String preEcpm, String adNetworkRitId) {
        report(new AdReport(eventKey, adType, requestId, adnName, preEcpm, adNetworkRitId));
    }

    public static void reportAttrEvent(String eventKey) {
        report(new AttrEvent(eventKey));
    }

    public static void reportBhvEvent(String eventKey, String content) {
        report(new BhvEvent(eventKey, content));
    }

    public static void reportReward(String eventKey, String requestId, String adnName, String preEcpm, String adNetworkRitId, boolean show, boolean click, boolean reward) {
        report(new RewardReport(eventKey, requestId, adnName, preEcpm, adNetworkRitId, show, click, reward));
    }

    public static void reportRewardMaterial(String eventKey, String adType, String requestId, String adnName,
                                            String preEcpm, String adNetworkRitId, String company, String title, String pkg, String url) {
        report(new RewardMaterialReport(eventKey, adType, requestId, adnName, preEcpm, adNetworkRitId, company, title, pkg, url));
    }


    // Serializes the report and posts it to the URL matching its type
    private static void report(BaseReport iReport) {
        // Only the work inside the lambda is guarded; if the pool rejects the task,
        // executeRunnable throws to the reportX caller.
        ThreadPool.executeRunnable(() -> {
            try {
                String repContent = new Gson().toJson(iReport);
                // The default URL covers any type not matched below, such as BhvEvent.
                String reportUrl = BaseHttpUtils.getDefaultReportUrl(getContext());
                // The first matching instanceof wins, so this order decides the URL for a bean
                // that is an instance of more than one of these types.
                if (iReport instanceof RewardReport) {
                    reportUrl = BaseHttpUtils.getRewardReportUrl(getContext());
                } else if (iReport instanceof RewardMaterialReport) {
                    reportUrl = BaseHttpUtils.getRewardMaterialReportUrl(getContext());
                } else if (iReport instanceof AdReport) {
                    reportUrl = BaseHttpUtils.getAdReportUrl(getContext());
                } else if (iReport instanceof AttrEvent) {
                    reportUrl = BaseHttpUtils.getAttrEventUrl(getContext());
                }

                toServer(reportUrl, repContent);
            } catch (Exception e) {
                // Serialization or URL errors are printed and the report is dropped without retry.
                e.printStackTrace();
            }
        });
    }

    private static void toServer(final String reportUrl, String repContent) {
        try {
            // A null or empty URL means the report is not sent.
            if (TextUtils.isEmpty(reportUrl)) {
                return;
            }
            Log.d(TAG, "rept url:" + reportUrl + ", body=" + repContent);
            // The callback captures the final reportUrl so onSuccess can key the SP cookie by the
            // same URL the report was posted to.
            HttpUtils.postJson(reportUrl, repContent, "", new NetCallBack() {

                @Override
                public void onStart(String url) {

                }

                @Override
                public void onFailed(String url, String errorMsg) {
                    // Failures are only logged; the report is not retried.
                    Log.i(TAG, "report fail: " + errorMsg);
                }

                @Override
                public void onSuccess(JSONObject object, String url) throws Exception {
                    if (object != null) {
                        Log.i(TAG, "report result:" + object);
                        // optString returns an empty string for a missing key, so the emptiness
                        // test is what skips absent cookies; a non-empty sp_cookie is stored under
                        // this report URL's path key.
                        if (object.optString("sp_cookie") != null && !TextUtils.isEmpty(object.optString("sp_cookie"))) {
                            SharedPrefsUtils.getInstance(ReportAction.getContext()).setSPCookie(reportUrl, object.optString("sp_cookie", ""));
                        }
                        // share_cookie is stored once for all URLs, replacing any earlier value.
                        if (object.optString("share_cookie") != null && !TextUtils.isEmpty(object.optString("share_cookie"))) {
                            SharedPrefsUtils.getInstance(ReportAction.getContext()).setSharedCookie(object.optString("share_cookie", ""));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
