package app.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.obvalin.bidaai.ui.activitys.WebActivity;

/**
 * Opens a goods item of the shopping app: in the app itself, or as its web page.
 */
public class JdAppLauncher {

    /** The item's web page in the in-app browser. */
    public static void openJdItem(Activity activity, String skuId, String skuName) {
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", skuName);
        bundle.putString("web_url", "https://item.m.jd.com/product/" + skuId + ".html");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The item's page in the shopping app, through its deep link. */
    public static void openJdApp(Activity activity, String skuId) {
        String params = "{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"" + skuId
                + "\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jdmobile://virtual?params=" + Uri.encode(params)));
        intent.setPackage("com.jingdong.app.mall");
        activity.startActivity(intent);
    }
}
