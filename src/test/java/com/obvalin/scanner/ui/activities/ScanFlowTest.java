/*
 * Runs ScanActivity and CameraActivity against a StandInServer that each test starts and stops,
 * with app.server pointed at it and OssManager's static instance cleared. signInAsVip registers a
 * device with that server over HTTP, logs in with the returned token and user ID, and sets VIP.
 * scan builds ScanActivity from image_path and image_type extras. It checks that the sv view shows
 * while the screen works and is gone once the next page starts, then returns the ResultCardBean
 * passed to that page.
 */
package com.obvalin.scanner.ui.activities;

import static com.obvalin.scanner.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.oss.OssManager;
import app.user.UserManager;

import com.obvalin.bidaai.ui.activitys.VipActivity;
import com.obvalin.scanner.R;
import com.obvalin.scanner.mvp.model.ResultCardBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

/** The scan screen (and the translation upload) uploads a VIP user's picture through OSS, the server recognizes it, the result page opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the scan line animates forever
        server = StandInServer.start(0);
        System.setProperty("app.server", server.baseUrl());
        Field oss = OssManager.class.getDeclaredField("instance"); // a fresh OSS client for this server
        oss.setAccessible(true);
        oss.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("app.server");
    }

    private void signInAsVip() throws Exception {
        Request login = new Request.Builder().url(server.baseUrl() + "/api/user/device")
                .post(new FormBody.Builder().add("deviceId", "scan-test").build()).build();
        // The reply's data object holds token and userId.
        JSONObject user = new JSONObject(new OkHttpClient().newCall(login).execute().body().string()).getJSONObject("data");
        UserManager.getInstance().login(user.getString("token"), user.getString("userId"), null);
        UserManager.getInstance().setVip(true);
    }

    /** Scans the picture; returns the result bean after checking the page it opened. */
    private ResultCardBean scan(File picture, String type, Class<?> page) {
        Intent extras = new Intent().putExtra("image_path", picture.getPath()).putExtra("image_type", type);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, extras).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv).getVisibility());
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(page.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.sv).getVisibility());
        // The bean is the Serializable extra the next page receives.
        return (ResultCardBean) next.getSerializableExtra("result_card_activity_bean");
    }

    @Test
    public void translationPhotoIsUploaded() throws Exception {
        // Both permissions are granted up front, so the camera screen's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = text(tmp.getRoot(), "HELLO");
        System.setProperty("camera.picture", picture.getPath());
        Intent type = new Intent().putExtra("IMAGE_TYPE", "translation");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, type).setup().get();
        waitFor(() -> true);
        camera.findViewById(R.id.tv_take_photo).performClick();
        // Waits for the first object the upload stores; null means none yet.
        String key = waitFor(() -> server.objectKeys().isEmpty() ? null : server.objectKeys().get(0));
        // Cleared here, since tearDown clears only app.server.
        System.clearProperty("camera.picture");
        assertTrue(key, key.contains("/translation_"));
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.object(key))); // the compressed JPEG
        // Compression keeps the width: the stored JPEG is as wide as the picture taken.
        assertEquals(ImageIO.read(picture).getWidth(), stored.getWidth());
    }

    @Test
    public void nonVipUserIsOfferedVip() throws Exception {
        File picture = jpeg(tmp.getRoot(), 64, 64, 0xDC2828);
        // With no signInAsVip before it, the scan ends on VipActivity.
        scan(picture, "animal", VipActivity.class);
        Intent extras = new Intent().putExtra("image_path", picture.getPath()).putExtra("image_type", "animal");
        ActivityController<ScanActivity> left = Robolectric.buildActivity(ScanActivity.class, extras).setup();
        // The second scan screen is paused, stopped and destroyed before its offer is due. After
        // the wait, idling the main looper runs whatever was posted, and nothing may start from
        // the screen that was left.
        left.pause().stop().destroy();
        Thread.sleep(3000); // past the delay
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the offer follows a screen already left", shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void textPictureIsUploadedAndRecognized() throws Exception {
        signInAsVip();
        ResultCardBean text = scan(text(tmp.getRoot(), "HELLO SCANNER"), "general_basic", ResultCardActivity.class);
        assertEquals(1, text.getShowType());
        assertEquals("HELLO SCANNER", text.getFontText());
        assertTrue(text.getInnerUrl().startsWith(server.baseUrl()));
    }

    @Test
    public void objectsGiveWiki() throws Exception {
        signInAsVip();
        ResultCardBean object = scan(jpeg(tmp.getRoot(), 200, 200, 0xDC2828), "animal", AiResultActivity.class);
        // An animal scan of a red picture opens the object page with showType 2 and a wiki named
        // 红色.
        assertEquals(2, object.getShowType());
        assertEquals("红色", object.getWiki().getName());
    }
}
