/*
 * Static getters that read device, network, display and app-package values from system services,
 * Build constants and the default locale. Nothing is stored except the CHANNEL_KEY constant, so
 * each call reads the current value. Both version getters go through packageInfo, and the channel
 * and stored-id getters hand off to MetaDataReader and SharedPrefsUtils.
 */
package com.obvalin.ttsdk.server.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obvalin.bidaai.utils.MetaDataReader;

import java.util.Locale;

/**
 * Device values for the report parameters, read from the Android APIs. A value that can't be read
 * is "" (or 0), never an exception.
 */
public class UtilsDevice {

    private static final String CHANNEL_KEY = "CHANNEL";

    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager and a null operator both give "", and the catch turns any
            // failing lookup into "" too.
            return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemLanguage() {
        // Locale.toString joins language and country with an underscore, e.g. "zh_CN" or "en_US";
        // a locale with no country gives just "en".
        return Locale.getDefault().toString();
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, gives "".
            if (info == null || !info.isConnected()) return "";
            // Wi-Fi is "wifi"; any other type uses its name lowered with Locale.ROOT, so "MOBILE"
            // becomes "mobile" whatever the default locale's case rules.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getTemModel() {
        return Build.MODEL;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static int getAndroidSdk() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is an int widened to long; an unknown package gives 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isDefault64Bit() {
        // True when the device lists at least one 64-bit ABI, such as arm64-v8a; a 32-bit-only
        // device has an empty array and gives false.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static String getChannelFromApp(Context context) {
        return MetaDataReader.INSTANCE.readMetaData(context, CHANNEL_KEY);
    }

    public static String getStoredId(Context context) {
        return SharedPrefsUtils.getInstance(context).getStoredID();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic PackageInfo; NameNotFoundException becomes null,
            // which the version getters turn into 0 or "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
