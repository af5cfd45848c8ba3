/*
 * Builds full request URLs for the report and settings endpoints. Each public getter hands one
 * fixed endpoint to getUrl, which may replace its scheme and host with the app.server system
 * property, then appends a query string of default parameters plus two cookie values read from
 * SharedPrefsUtils. An encoding failure yields an empty string instead of a URL, so callers must
 * check for that.
 */
package com.obvalin.ttsdk.server.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 描述：基类请求方法
 */
public abstract class BaseHttpUtils {

    private static final String DEFAULT_REPORT_URL = "https://rp.report-service.example/v2/behavior";
    private static final String AD_REPORT_URL = "https://rp.report-service.example/v2/adreport";
    private static final String ATTR_EVENT_URL = "https://rp.report-service.example/v2/attrEvent";
    private static final String REWARD_REPORT_URL = "https://rp.report-service.example/rp/reward";
    private static final String REWARD_MATERIAL_REPORT_URL = "https://rp.report-service.example/rp/material";
    private static final String STRATEGY_URL = "https://rp.report-service.example/v2/settings";
    public static final String PARAMS_LICENSE = "lic";
    public static final String PARAMS_OID = "oid";
    public static final String PARAMS_IS_64 = "i6";

    private static final String QUERY_SEPARATOR = "?";

    private static HashMap<String, String> addPublicParams(){
        return new HashMap<>();
    }

    public static String getAdReportUrl(Context context) {
        return getUrl(AD_REPORT_URL,context);
    }

    public static String getAttrEventUrl(Context context) {
        return getUrl(ATTR_EVENT_URL,context);
    }

    public static String getDefaultReportUrl(Context context) {
        return getUrl(DEFAULT_REPORT_URL,context);
    }

    public static String getRewardMaterialReportUrl(Context context) {
        return getUrl(REWARD_MATERIAL_REPORT_URL,context);
    }

    public static String getRewardReportUrl(Context context) {
        return getUrl(REWARD_REPORT_URL,context);
    }

    public static String getStrategyUrl(Context context) {
        return getUrl(STRATEGY_URL,context);
    }

    /**
     * The host swap runs before the cookie lookup, so getSPCookie is keyed by the rewritten URL
     * rather than the fixed endpoint.
     */
    public static String getUrl(String preUrl, Context context) {
        // The "app.server" setting (a base URL) replaces the scheme, host and port.
        String server = System.getProperty("app.server");
        if (server != null && !server.isEmpty()) {
            // indexOf starts searching after the scheme, so it finds the slash that begins the
            // path; for the ad report endpoint the kept part starts at /v2/adreport and is
            // appended to the setting, which therefore must not end with a slash.
            preUrl = server + preUrl.substring(preUrl.indexOf('/', "https://".length()));
        }
        try {
            HashMap<String, String> params = RequestParamsHelper.defaultParams(context, "");
            //添加公共参数
            params.putAll(addPublicParams());
            //添加cookie参数
            params.put("sp_cookie",
                    SharedPrefsUtils.getInstance(context).getSPCookie(preUrl));
            params.put("share_cookie",
                    SharedPrefsUtils.getInstance(context).getSharedCookie());
            // A single question mark is appended, which assumes preUrl has no query string of its
            // own.
            return preUrl + QUERY_SEPARATOR + RequestParamsHelper.formatParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


}
