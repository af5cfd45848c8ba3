/*
 * Builds the common parameter map sent with requests and encodes maps into query strings. Device
 * and app fields that do not change are gathered once into a static map. defaultParams copies that
 * map, adds per-call values such as timestamp, operator, user id, locale and network type, and
 * then lets a registered listener add or override entries. formatParams turns a map into key=value
 * pairs joined by '&', which HttpUtils.getHttp appends to a URL.
 */
package com.obvalin.ttsdk.server.net;

import android.content.Context;
import android.text.TextUtils;

import com.obvalin.ttsdk.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParamsHelper {
    public static final String KEY_TS = "ts";
    public static final String KEY_IMEI = "im";
    public static final String KEY_OP = "opcode";
    public static final String KEY_USERID = "userid";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_NTT = "net";
    public static final String KEY_MODEL = "model";
    public static final String KEY_VENDOR = "vendor";
    public static final String KEY_SDK_INT = "sdk";
    public static final String KEY_H = "h";
    public static final String KEY_W = "w";
    public static final String KEY_CV = "vc";
    public static final String KEY_CVN = "vn";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_SVN = "sdkna";
    public static final String KEY_AID = "anid";
    public static final String KEY_OA_ID = "oaid";
    public static final String KEY_STORED_ID = "tkid";
    public static final String KEY_VERIFY_CODE = "vfc";
    public static final String KEY_CLIENT_RISK = "clientRisk";
    public static final String KEY_CPU = "ct";
    public static final String KEY_CHANEL = "chan";
    public static final String KEY_PLAT = "plat";
    public static final String PARAMS_ANDROID = "a";
    public static final String SALT = "YOUR_SALT_HERE";

    /**
     * Set by registerListener; only the latest registration is kept, and it is read on every
     * defaultParams call.
     */
    private static RequestParamsListener paramsListener;
    /**
     * Holds the fixed device and app fields, filled on the first finalParams call; after that the
     * init flag stops it from being filled again.
     */
    private static HashMap<String, String> finalParams = new HashMap<>();
    private static boolean init = false;
    public static String APP_CHANEL = "";

    /**
     * Returns a new map on each call, so callers can change it without touching the cached one.
     * Later puts win: per-call values overwrite a cached key of the same name, and listener values
     * overwrite everything.
     */
    public static HashMap<String, String> defaultParams(Context context, String source) {
        HashMap<String, String> fp = finalParams(context);
        HashMap<String, String> pm = new HashMap<>();
        if (fp != null) {
            pm.putAll(fp);
        }
        pm.put(KEY_TS, String.valueOf(System.currentTimeMillis()));
        String operator = UtilsDevice.getSimOperator(context);
        // Operator and network type are left out when empty, while user id and locale are put even
        // when null or empty.
        if (!TextUtils.isEmpty(operator))
            pm.put(KEY_OP, operator);
        String userId = SharedPrefsUtils.getInstance(context).getUserID();
        pm.put(KEY_USERID, userId);
        pm.put(KEY_LOCALE, UtilsDevice.getSystemLanguage());
        String networkType = UtilsDevice.getNetworkType(context);
        if (!TextUtils.isEmpty(networkType))
            pm.put(KEY_NTT, networkType);
        if (paramsListener != null) {
            pm.putAll(paramsListener.getDefaultParameters());
        }
        return pm;
    }

    /**
     * Once init is true, later calls return the same map whatever context is passed.
     */
    private static HashMap<String, String> finalParams(Context context) {
        if (init) {
            return finalParams;
        }
        finalParams.put(KEY_PKG, UtilsDevice.getPackageName(context));
        finalParams.put(KEY_SVN, BuildConfig.GAMESDK_VERSION);
        finalParams.put(KEY_PLAT, PARAMS_ANDROID);
        finalParams.put(KEY_MODEL, UtilsDevice.getTemModel());
        finalParams.put(KEY_VENDOR, UtilsDevice.getManufacture());
        finalParams.put(KEY_SDK_INT, String.valueOf(UtilsDevice.getAndroidSdk()));
        finalParams.put(KEY_H, String.valueOf(UtilsDevice.getScreenHeight(context)));
        finalParams.put(KEY_W, String.valueOf(UtilsDevice.getScreenWidth(context)));
        finalParams.put(KEY_CV, String.valueOf(UtilsDevice.getAppVersionCode(context)));
        finalParams.put(KEY_CVN, UtilsDevice.getAppVersionName(context));
        // '1' when the device defaults to 64-bit, else '0'.
        finalParams.put(KEY_CPU, UtilsDevice.isDefault64Bit() ? "1" : "0");
        finalParams.put(KEY_CHANEL, UtilsDevice.getChannelFromApp(context));
        finalParams.put(KEY_STORED_ID, UtilsDevice.getStoredId(context));
        init = true;
        return finalParams;
    }

    public interface RequestParamsListener {
        public Map<String, String> getDefaultParameters();
    }

    /**
     * Skips null values, URL-encodes keys and values as UTF-8 and trims the trailing '&'. For
     * example, {a: '1', b: 'x&y'} gives 'a=1&b=x%26y', in the map's iteration order. If the map is
     * empty or every value is null, substring(0, -1) throws StringIndexOutOfBoundsException;
     * getHttp checks that the map is not empty before calling.
     */
    public static String formatParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null)
                continue;
            String encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            stringBuilder.append("=").append(encodedValue).append("&");
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * Replaces any earlier listener; passing null turns the extra parameters off.
     */
    public static void registerListener(RequestParamsListener listener) {
        paramsListener = listener;
    }

}
