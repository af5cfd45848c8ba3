/*
 * Robolectric tests of WebActivity opened with the web_title and web_url extras that the splash's
 * policy link also sends. They check the title and loaded URL, the quit button, a payment-scheme
 * link that no installed app handles, refusal of an .apk URL, and the fallback when both extras
 * are empty.
 */
package com.obvalin.bidaai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvalin.bidaai.ui.activitys.WebActivity;
import com.obvalin.library.widgets.BrowserLayout;
import com.obvalin.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Policy pages in WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static WebActivity open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("web_title", title).putExtra("web_url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static String loaded(WebActivity activity) {
        BrowserLayout layout = activity.findViewById(R.id.browser_layout);
        // ShadowWebView's last loaded URL stays null while nothing has been loaded.
        return shadowOf(layout.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void showsTitleAndLoadsPage() {
        WebActivity activity = open("隐私政策", "http://127.0.0.1/yszc.html");
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals("http://127.0.0.1/yszc.html", loaded(activity));
        activity.findViewById(R.id.iv_activity_quit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentLinkWithoutItsAppKeepsThePage() {
        WebActivity activity = open("支付", "http://127.0.0.1/pay.html");
        // With activity checking on, startActivity throws ActivityNotFoundException when no
        // activity resolves the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app answers the link
        WebView web = ((BrowserLayout) activity.findViewById(R.id.browser_layout)).getWebView();
        // True means the WebView does not load the link itself; the page stays open, so the failed
        // launch did not close the activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=1"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusesApk() {
        WebActivity activity = open("下载", "http://127.0.0.1/app.apk");
        // A null last URL means the .apk address was never loaded, yet the activity stays open.
        assertNull(loaded(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyUrlClosesWithMessage() {
        WebActivity activity = open("", "");
        // An empty title falls back to the default title, and an empty URL shows a toast and
        // finishes.
        assertEquals("推荐", ((TextView) activity.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals("获取URL地址失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
