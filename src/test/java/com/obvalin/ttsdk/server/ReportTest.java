/*
 * Checks the SDK's reporting over HTTP against a MockWebServer that each test starts and shuts
 * down, with app.server set to its base URL. setUp creates the TTServerSDK with the application
 * context and clears SharedPrefsUtils, which holds reply cookies, the install time and the stored
 * ID. Reports are triggered through ReportAction or the SDK, and the recorded requests are read
 * back in order: path, JSON body, query parameters and cookies echoed from earlier replies. Other
 * tests call HttpUtils directly to check form encoding, how postJson's callback reads replies, the
 * upload client's retry and the three clients' caches.
 */
package com.obvalin.ttsdk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obvalin.bidaai.MintsApplication;
import com.obvalin.bidaai.utils.MetaDataReader;
import com.obvalin.ttsdk.server.net.HttpUtils;
import com.obvalin.ttsdk.server.net.NetCallBack;
import com.obvalin.ttsdk.server.net.RequestParamsHelper;
import com.obvalin.ttsdk.server.net.SharedPrefsUtils;
import com.obvalin.ttsdk.server.report.ReportAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.user.UserManager;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.GzipSource;
import okio.Okio;

/** Event reports go as JSON to their URL with the default parameters, and reply cookies come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportTest {
    /**
     * A new MockWebServer per test; it answers requests with the enqueued replies in order.
     */
    private final MockWebServer server = new MockWebServer();
    private SharedPrefsUtils prefs;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The trailing slash of the server URL is stripped, so paths such as /v2/behavior join it
        // without a double slash.
        System.setProperty("app.server", server.url("/").toString().replaceAll("/$", ""));
        Context context = RuntimeEnvironment.getApplication();
        TTServerSDK.getInstance(context);
        // Prefs come from the context ReportAction holds, read after the SDK is created; clearing
        // them drops cookies and IDs kept from earlier tests.
        prefs = SharedPrefsUtils.getInstance(ReportAction.getContext());
        prefs.clear();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("app.server");
        server.shutdown();
    }

    private RecordedRequest next() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    @Config(application = MintsApplication.class)
    public void reportsCarryParamsAndSendBackCookies() throws Exception {
        UserManager.getInstance().login("t", "u42", "13800138000");
        // Three replies for the three reports below; only the first carries cookies.
        server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{\"sp_cookie\":\"sp1\",\"share_cookie\":\"sh1\"}}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{}}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{}}"));

        ReportAction.reportBhvEvent("payClick", "vip");
        RecordedRequest first = next();
        HttpUrl url = first.getRequestUrl();
        assertEquals("/v2/behavior", url.encodedPath());
        JSONObject body = new JSONObject(first.getBody().readUtf8());
        assertEquals("payClick", body.getString("k"));
        assertEquals("vip", body.getString("co"));
        assertTrue(first.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("com.obvalin.scanner.stzj", url.queryParameter("pkg"));
        assertEquals("a", url.queryParameter("plat"));
        assertEquals("100", url.queryParameter("sdkna"));
        assertEquals("official", url.queryParameter("chan"));
        // Unknown meta-data reads as empty, and with nothing stored yet the first request sends an
        // empty sp_cookie.
        assertEquals("", MetaDataReader.INSTANCE.readMetaData(RuntimeEnvironment.getApplication(), "NO_SUCH_KEY"));
        assertEquals("", url.queryParameter("sp_cookie"));
        assertEquals("u42", url.queryParameter("userid"));

        // The reply's cookies are stored off the test thread, so this polls up to 50 × 100 ms = 5
        // s for the shared one.
        for (int i = 0; i < 50 && prefs.getSharedCookie().isEmpty(); i++) Thread.sleep(100);
        ReportAction.reportBhvEvent("paySuccess", "vip");
        HttpUrl second = next().getRequestUrl();
        assertEquals("sp1", second.queryParameter("sp_cookie"));
        assertEquals("sh1", second.queryParameter("share_cookie"));

        // the sp_cookie belongs to its path; the shared one goes everywhere
        ReportAction.reportAttrEvent("app_init");
        HttpUrl third = next().getRequestUrl();
        assertEquals("/v2/attrEvent", third.encodedPath());
        assertEquals("", third.queryParameter("sp_cookie"));
        assertEquals("sh1", third.queryParameter("share_cookie"));
    }

    @Test
    public void formatParamsSkipsNullValues() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "x y");
        params.put("n", null);
        params.put("b", "1");
        // The null value is skipped, the space becomes + and LinkedHashMap keeps a before b.
        assertEquals("a=x+y&b=1", RequestParamsHelper.formatParams(params));
    }

    private String post(String reply) throws Exception {
        // A null reply enqueues nothing; it is used once the server is down, to see the connection
        // failure.
        if (reply != null) server.enqueue(new MockResponse().setBody(reply));
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        HttpUtils.postJson(server.url("/x").toString(), "{}", "t", new NetCallBack() {
            @Override public void onStart(String url) {}
            @Override public void onFailed(String url, String errorMsg) { result.add("failed " + errorMsg); }
            @Override public void onSuccess(JSONObject object, String url) { result.add("ok " + object); }
        });
        // ret -1 is expected to give no callback at all, so that case waits only 2 s; the others
        // wait up to 10 s.
        return result.poll(reply != null && reply.contains("ret\":-1") ? 2 : 10, TimeUnit.SECONDS);
    }

    @Test
    public void callbackReadsBothReplyShapesAndErrors() throws Exception {
        // Two reply shapes count as success: responseHeader.status 200 with the payload in
        // response, and ret 200 with it in data, as a number or a string. Failures report a code:
        // 403; 500 joined with its msg as 500,msg:timeout; -101 for a body that is not JSON; -103
        // when the server is gone.
        assertEquals("ok {\"a\":1}", post("{\"responseHeader\":{\"status\":200},\"response\":{\"a\":1}}"));
        assertEquals("failed 403", post("{\"responseHeader\":{\"status\":\"403\"}}"));
        assertEquals("ok {\"b\":2}", post("{\"ret\":\"200\",\"data\":{\"b\":2}}"));
        assertEquals("failed 500,msg:timeout", post("{\"ret\":500,\"msg\":\"timeout\"}"));
        assertEquals("failed -101", post("<html>"));
        assertNull(post("{\"ret\":-1}"));
        server.shutdown();
        assertEquals("failed -103", post(null));
    }

    @Test
    public void downloadClientResendsTheWholeGzipBodyAndKeepsItsOwnCache() throws Exception {
        server.enqueue(new MockResponse().setBody("seed")); // a pooled connection, which the client retries on
        // This reply drops the connection after reading the request, so the client retries on a
        // fresh connection and gets ok.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        server.enqueue(new MockResponse().setBody("ok"));
        OkHttpClient client = HttpUtils.getLoadFileOkHttp();
        client.newCall(new Request.Builder().url(server.url("/seed")).build()).execute().close();
        Request post = new Request.Builder().url(server.url("/file")).post(RequestBody.create("report", MediaType.get("text/plain"))).build();
        try (Response response = client.newCall(post).execute()) {
            assertEquals("ok", response.body().string());
        }
        // The first two recorded requests, the seed and the dropped attempt, are skipped; the
        // third is the retry, whose gzipped body still inflates to the whole report.
        next();
        next();
        assertEquals("report", Okio.buffer(new GzipSource(next().getBody())).readUtf8());

        Set<File> caches = new HashSet<>(Arrays.asList(client.cache().directory(),
                HttpUtils.OkHttpClientHelper.getOkHttp().cache().directory(), HttpUtils.OkHttpClientHelper.getOkHttpUpLoad().cache().directory()));
        // The three clients each keep their cache in a different directory.
        assertEquals(3, caches.size());
    }

    @Test
    public void retentionIsReportedOncePerDay() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{}}"));
        // An install time 36 hours back lies in the second day, so the key is rentention_2.
        prefs.setInitTime(System.currentTimeMillis() - 36L * 3600 * 1000);
        TTServerSDK sdk = TTServerSDK.getInstance(null);
        sdk.appRentention();
        RecordedRequest request = next();
        assertEquals("/v2/attrEvent", request.getRequestUrl().encodedPath());
        assertEquals("rentention_2", new JSONObject(request.getBody().readUtf8()).getString("k"));
        sdk.appRentention();
        // A second call on the same day sends nothing within a second.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void appInitKeepsTheStoredId() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{}}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{}}"));
        TTServerSDK sdk = TTServerSDK.getInstance(null);
        sdk.appInit(1);
        String id = prefs.getStoredID();
        // The first appInit stores a numeric ID and the second leaves it unchanged; one reply is
        // enqueued for each call.
        assertTrue(id.matches("\\d+"));
        sdk.appInit(1);
        assertEquals(id, prefs.getStoredID());
    }
}
