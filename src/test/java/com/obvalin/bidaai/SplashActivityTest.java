/*
 * Robolectric tests of SplashActivity's consent dialogs and of where it goes after its countdown,
 * with a MockWebServer set as the app.server base URL for the report requests. Consent is kept
 * under FLAG in the store from AppManagerHolder, where true, the default, means it is still
 * needed. PowerDialog asks first; its back button brings up PowerDialog2, where back quits and
 * next agrees. tearDown clears the cached store and the property so each test starts fresh.
 */
package com.obvalin.bidaai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.obvalin.bidaai.ui.activitys.SplashActivity;
import com.obvalin.bidaai.ui.activitys.VipActivity;
import com.obvalin.bidaai.ui.widgets.PowerDialog;
import com.obvalin.bidaai.ui.widgets.PowerDialog2;
import com.obvalin.bidaai.utils.AppManagerHolder;
import com.obvalin.scanner.R;
import com.obvalin.scanner.ui.activities.OCRActivity;
import com.obvalin.ttsdk.server.TTServerSDK;
import com.obvalin.ttsdk.server.net.SharedPrefsUtils;
import com.obvalin.ttsdk.server.report.ReportAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.user.UserManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** App start and consent. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Read with default true, so an empty store means consent is still needed, and agreeing writes
     * false.
     */
    private static final String FLAG = "loan_permission_flag";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The trailing slash is removed from the server URL before it becomes the app.server
        // property.
        System.setProperty("app.server", server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        // The store is cached across tests; the next test's Application must see its own preferences.
        Field cached = AppManagerHolder.class.getDeclaredField("cached");
        cached.setAccessible(true);
        cached.set(null, null);
        // Later tests in the same JVM must not reach a server that is already shut down.
        System.clearProperty("app.server");
        server.shutdown();
    }

    private SplashActivity start() {
        // setup() takes the activity through create, start and resume, so the consent dialog is
        // already showing.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Dialog click(int id) {
        // Clicks in the newest dialog, then runs the main looper's pending work so dismissals,
        // follow-up dialogs and navigation are done before the caller asserts; the dialog is
        // returned so its state can be checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    /** After the countdown: where the splash goes; the splash closes, so back can't return to it. */
    private static Intent afterCountdown(SplashActivity activity) {
        // Nothing may start before the countdown; advancing the paused looper clock by 2 s runs
        // its delayed work.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean consentNeeded() {
        return AppManagerHolder.INSTANCE.getManager().getBoolean(FLAG, true);
    }

    @Test
    public void firstStartAsksThenGuidesNewUserToVip() {
        SplashActivity activity = start();
        // A first start shows PowerDialog; agreeing dismisses it and stores consent, and a user
        // who is not logged in is guided to VipActivity with IS_GUIDE set.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PowerDialog);
        assertFalse(click(R.id.btn_dialogper_next).isShowing());
        assertFalse(consentNeeded());
        Intent next = afterCountdown(activity);
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_GUIDE", false));
    }

    @Test
    public void loggedInUserGoesToOcr() {
        // A logged-in user goes to OCRActivity instead of the VIP guide.
        UserManager.getInstance().login("token", "42", "13800138000");
        SplashActivity activity = start();
        click(R.id.btn_dialogper_next);
        assertEquals(OCRActivity.class.getName(), afterCountdown(activity).getComponent().getClassName());
    }

    @Test
    public void policyLinksOpenWebPage() {
        SplashActivity activity = start();
        // The policy link opens the web page with its title and a URL ending in yszc.html, the
        // extras WebActivity reads.
        click(R.id.tv_dialogper_policy);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私政策", web.getStringExtra("web_title"));
        assertTrue(web.getStringExtra("web_url").endsWith("yszc.html"));
    }

    @Test
    public void backThenRejectQuits() {
        SplashActivity activity = start();
        // Back on the first dialog brings up PowerDialog2; back there finishes the splash, leaves
        // consent needed and starts nothing.
        click(R.id.btn_dialogper_back);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PowerDialog2);
        click(R.id.btn_dialogper_back);
        assertTrue(activity.isFinishing());
        assertTrue(consentNeeded());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backThenAcceptRunsSetUpAndGoesOn() throws Exception {
        // Report state is cleared first so the install report is sent again.
        clearReportState();
        SplashActivity activity = start();
        click(R.id.btn_dialogper_back);
        click(R.id.btn_dialogper_next);
        assertFalse(consentNeeded());
        assertReportedAppInit();
        assertEquals(VipActivity.class.getName(), afterCountdown(activity).getComponent().getClassName());
    }

    @Test
    public void laterStartRunsSetUpInApplicationAndSkipsDialogs() throws Exception {
        clearReportState();
        // With consent already stored, running the Application's onCreate again acts as a later
        // start, where the Application does the setup itself.
        AppManagerHolder.INSTANCE.getManager().putBoolean(FLAG, false);
        ((MintsApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Runs the setup work onCreate posted to the main looper.
        shadowOf(getMainLooper()).idle();
        assertReportedAppInit();
        SplashActivity activity = start();
        // No dialog at all on a later start.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VipActivity.class.getName(), afterCountdown(activity).getComponent().getClassName());
    }

    /** The report SDK keeps its state across tests; start from a fresh install. */
    private void clearReportState() {
        // One queued reply with ret 200 and empty data answers the first request the report SDK
        // sends.
        server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{}}"));
        TTServerSDK.getInstance(RuntimeEnvironment.getApplication());
        SharedPrefsUtils.getInstance(ReportAction.getContext()).clear();
    }

    /** The install report reaches the report server (the retention report may come first). */
    private void assertReportedAppInit() throws InterruptedException {
        // Each takeRequest waits up to 5 s; other requests are skipped, a POST body to
        // /v2/attrEvent naming "app_init" passes, and 5 s with no request ends the loop and fails
        // the test.
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (r.getRequestUrl().encodedPath().equals("/v2/attrEvent") && r.getBody().readUtf8().contains("\"app_init\"")) return;
        }
        fail("no app_init report");
    }
}
