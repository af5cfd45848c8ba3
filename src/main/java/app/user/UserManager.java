package app.user;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvalin.bidaai.MintsApplication;
import com.obvalin.ttsdk.server.net.SharedPrefsUtils;

/**
 * The signed-in account, kept in preferences: token, user id, VIP flag, saved mobile and login state. A device
 * login (no mobile) gets a token and an id but does not count as logged in. The reports carry the id.
 */
public class UserManager {
    public static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MintsApplication.getAppContext().getSharedPreferences("user", 0);
    }

    public void login(String token, String userId, String mobile) {
        SharedPreferences.Editor e = prefs().edit().putString("token", token).putString("userId", userId);
        if (!TextUtils.isEmpty(mobile)) e.putString("mobile", mobile).putBoolean("login", true);
        e.apply();
        SharedPrefsUtils.getInstance(MintsApplication.getAppContext()).setUserID(userId);
    }

    /** Drops the account; the saved mobile stays to fill the login form. */
    public void logout() {
        prefs().edit().remove("token").remove("userId").remove("vip").remove("login").apply();
        SharedPrefsUtils.getInstance(MintsApplication.getAppContext()).setUserID("");
    }

    public String getToken() {
        return prefs().getString("token", null);
    }

    public String getUserId() {
        return prefs().getString("userId", null);
    }

    public boolean isVip() {
        return prefs().getBoolean("vip", false);
    }

    public void setVip(boolean vip) {
        prefs().edit().putBoolean("vip", vip).apply();
    }

    public boolean isLogin() {
        return prefs().getBoolean("login", false);
    }

    public String getSavedMobile() {
        return prefs().getString("mobile", null);
    }
}
