/*
 * Stores a few SDK values in one private SharedPreferences file named _net_prefs: an init time,
 * stored and user IDs, a tutorial finish time, per-day retention flags and cookies returned by
 * report servers. One process-wide instance, built from the first context passed to getInstance,
 * opens the file lazily. The typed public getters and setters all go through the private getKey
 * and setKey overloads. Setters write with apply, so a read right after a write in the same
 * process sees the new value while the disk write finishes later.
 */
package com.obvalin.ttsdk.server.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public class SharedPrefsUtils {
    /**
     * Created once; every later getInstance call returns it and ignores its context argument.
     */
    private static SharedPrefsUtils _instance = null;
    private Context context;

    static {
        Charset.forName("UTF-8");
    }

    private SharedPrefsUtils(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two racing first callers from both constructing one.
     */
    public static SharedPrefsUtils getInstance(Context context) {
        if (_instance == null) {
            synchronized (SharedPrefsUtils.class) {
                if (_instance == null) {
                    _instance = new SharedPrefsUtils(context);
                }
            }
        }

        return _instance;
    }

    /**
     * Opened on first use by getPreferences, not in the constructor.
     */
    private SharedPreferences mPreference = null;

    private int getKey(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    private long getKey(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    private String getKey(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    private boolean getKey(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    /**
     * Lazily opens the preferences file under the class lock, using the context kept from the
     * first getInstance call.
     */
    private SharedPreferences getPreferences() {
        if (mPreference == null) {
            synchronized (SharedPrefsUtils.class) {
                if (mPreference == null)
                    mPreference = context.getSharedPreferences("_net_prefs",
                            Context.MODE_PRIVATE);
            }
        }

        return mPreference;
    }

    private void setKey(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        apply(editor);
    }

    private void setKey(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        apply(editor);
    }

    private void setKey(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        apply(editor);
    }

    private void setKey(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    /**
     * Queues the disk write asynchronously; the in-memory values change at once.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * Removes every key in the file, including cookies and IDs, and uses commit so the removal
     * reaches disk before this returns.
     */
    public void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.commit();
    }

    private static final String initTime = "init_time";
    private static final String storedId = "storedId";
    private static final String userId = "userId";
    private static final String tutorialFinishTime = "tutorial_finish_time";

    public void setInitTime(long value) {
        setKey(initTime, value);
    }

    /**
     * Returns 0 when no init time has been stored.
     */
    public long getInitTime() {
        return getKey(initTime, 0L);
    }

    public void setStoredID(String value) {
        setKey(storedId, value);
    }

    /**
     * Returns an empty string, not null, when nothing is stored.
     */
    public String getStoredID() {
        return getKey(storedId, "");
    }

    public void setUserID(String value) {
        setKey(userId, value);
    }

    public String getUserID() {
        return getKey(userId, "");
    }

    /**
     * Sets a flag under a key built from the day count, e.g. days 7 gives retention_7.
     */
    public void setRetention(int days) {
        setKey("retention_" + days, true);
    }

    /**
     * False unless setRetention was called with the same days value.
     */
    public boolean isRetention(int days) {
        return getKey("retention_" + days, false);
    }

    /**
     * Keys the cookie by the absolute hashCode of the URL path only, so host, scheme and query are
     * ignored; e.g. report URLs on two hosts with path /a share one key. A malformed URL is
     * dropped silently and nothing is stored. If the hash is Integer.MIN_VALUE, Math.abs returns
     * it unchanged and the key contains a minus sign.
     */
    public void setSPCookie(String reportUrl, String sp_cookie) {
        try {
            URL url = new URL(reportUrl);
            String pathHash = "" + Math.abs(url.getPath().hashCode());
            setKey("sp_cookie_" + pathHash, sp_cookie);
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Derives the same key as setSPCookie; returns an empty string when no cookie is stored and
     * null when the URL is malformed.
     */
    public String getSPCookie(String reportUrl) {
        try {
            URL url = new URL(reportUrl);
            String pathHash = "" + Math.abs(url.getPath().hashCode());
            Log.d("Cookie", "report_sp_cookie present:" + !getKey("report_sp_cookie", "").isEmpty());
            return getKey("sp_cookie_" + pathHash, "");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Returns 0 until setTutorialFinishTime has been called.
     */
    public long getTutorialFinishTime() {
        return getKey(tutorialFinishTime, 0L);
    }

    public void setTutorialFinishTime(long value) {
        setKey(tutorialFinishTime, value);
    }

    /**
     * One cookie for all report URLs, unlike the per-path SP cookie.
     */
    public void setSharedCookie(String share_cookie) {
        setKey("report_shared_cookie", share_cookie);
    }

    public String getSharedCookie() {
        Log.d("Cookie", "report_shared_cookie present:" + !getKey("report_shared_cookie", "").isEmpty());
        return getKey("report_shared_cookie", "");
    }
}
