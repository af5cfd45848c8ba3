/*
 * Checks the camera flow. The tiles start CameraActivity with an IMAGE_TYPE, and a photo or album
 * picture goes through cropping and compression to ScanActivity, whose intent carries the type and
 * an existing image path. The camera.picture system property names the file the camera hands back
 * as its shot; open sets it and tearDown clears it. NATIVE graphics mode makes bitmaps decode with
 * real sizes, which the EXIF test needs. Other tests check the failed-shot toast, the card side
 * switch, and the hint, frame and switch visibility for each type.
 */
package com.obvalin.scanner.ui.activities;

import static com.obvalin.scanner.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvalin.bidaai.utils.ClickGuard;
import com.obvalin.scanner.R;
import com.obvalin.scanner.ui.widgets.ScanFrameView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Tiles open the camera for a type; photo or album, crop and compression, then the scan screen; hint, frame, card side. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the blinking hint animates forever
        ClickGuard.isFastClick(View.NO_ID); // no click of another test counts as a repeat
        // Both permissions are granted up front, so the camera and storage paths run without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.picture");
    }

    /**
     * With a null picture the property stays unset, which suits tests that never take a photo;
     * waitFor(() -> true) runs exactly one 20 ms step after setup.
     */
    private static CameraActivity open(String type, File picture) {
        if (picture != null) System.setProperty("camera.picture", picture.getPath());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("IMAGE_TYPE", type)).setup().get();
        waitFor(() -> true);
        return camera;
    }

    /** The scan screen the camera opened for the type; returns its picture's path. */
    private static String scanned(Activity camera, String type) {
        // waitFor returns the first non-null intent, and getNextStartedActivity removes it from
        // the queue.
        Intent scan = waitFor(() -> shadowOf(camera).getNextStartedActivity());
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(type, scan.getStringExtra("image_type"));
        assertTrue(new File(scan.getStringExtra("image_path")).isFile());
        return scan.getStringExtra("image_path");
    }

    @Test
    public void tilesOpenTheCameraForTheirType() {
        Activity recognize = Robolectric.buildActivity(RecognizeActivity.class).setup().get();
        recognize.findViewById(R.id.tile_plant).performClick();
        assertEquals("plant", shadowOf(recognize).getNextStartedActivity().getStringExtra("IMAGE_TYPE"));
        Activity measure = Robolectric.buildActivity(MeasureActivity.class).setup().get();
        measure.findViewById(R.id.tile_translation).performClick();
        Intent camera = shadowOf(measure).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("translation", camera.getStringExtra("IMAGE_TYPE"));
    }

    @Test
    public void photoIsCroppedThenCompressedThenScanned() throws Exception {
        File picture = text(tmp.getRoot(), "CARD 6222");
        CameraActivity camera = open("bankcard", picture);
        camera.findViewById(R.id.tv_take_photo).performClick();
        // The crop is started for a result; the next line also removes that launch from the plain
        // started queue, so that scanned finds the ScanActivity intent and not the crop intent.
        ShadowActivity.IntentForResult crop = waitFor(() -> shadowOf(camera).getNextStartedActivityForResult());
        shadowOf(camera).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop does not run, so the test writes its output itself; Files.copy throws if the
        // target already exists.
        Files.copy(picture.toPath(), new File(out.getPath()).toPath());
        // Returning RESULT_OK with the output URI lets the camera go on to compression and then to
        // the scan screen.
        shadowOf(camera).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        scanned(camera, "bankcard");
    }

    @Test
    public void aFailedShotClosesTheLoaderAndSaysSo() {
        CameraActivity camera = open("bankcard", new File(tmp.getRoot(), "none.jpg")); // the camera can't write it
        camera.findViewById(R.id.tv_take_photo).performClick();
        // The loader dialog shows right after the click and must be dismissed once the failure
        // toast appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "拍照失败，请再试一下".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void idPhotoIsStraightened() throws Exception {
        // The picture is 300 by 200 and tagged as rotated 90 degrees, so a straightened result
        // must decode as 200 by 300; inJustDecodeBounds reads only the size.
        File picture = jpeg(tmp.getRoot(), 300, 200, 0x3366CC);
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        CameraActivity camera = open("id_photo", picture);
        camera.findViewById(R.id.tv_take_photo).performClick();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scanned(camera, "id_photo"), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }

    @Test
    public void cardSideSwitchesAndAlbumPictureGoesToScan() throws Exception {
        CameraActivity camera = open("idcard_front", null);
        TextView side = camera.findViewById(R.id.tv_card_switch);
        // A front card starts on the portrait side, and one click moves the scan type to the back.
        assertEquals("切换到国徽页", side.getText().toString());
        side.performClick();
        assertEquals("切换到人像面", side.getText().toString());

        camera.findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(camera).getNextStartedActivityForResult();
        // The album is PictureSelector's chooser; the result carries a list with one LocalMedia
        // whose real path is a 64 by 64 red JPEG.
        assertEquals(PictureConfig.CHOOSE_REQUEST, album.requestCode);
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(jpeg(tmp.getRoot(), 64, 64, 0xFF0000).getPath());
        Intent result = new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(picked)));
        shadowOf(camera).receiveResult(album.intent, Activity.RESULT_OK, result);
        // The album picture goes to the scan screen at its own path, with idcard_back as the type
        // because the side was switched.
        assertEquals(picked.getRealPath(), scanned(camera, "idcard_back"));

        // ClickGuard counts 500 ms of wall-clock time, so 600 ms of real sleep lets the next click
        // through.
        Thread.sleep(600); // past the fast-click guard
        side.performClick();
        assertEquals("切换到国徽面", side.getText().toString());
    }

    @Test
    public void hintAndFrameFollowTheType() {
        // Each case gives a type, whether the ScanFrameView must be square, and the expected hint;
        // among these only general_basic is square.
        String[][] cases = {{"general_basic", "true", "请将证件放入框内拍摄"}, {"animal", "false", "请将物体放入框内拍摄"},
                {"vat_invoice", "false", "请将票据放入框内拍摄"}, {"vehicle_license_front", "false", "请将证件放入框内拍摄"}};
        for (String[] c : cases) {
            // Each case builds a new activity with no picture; among these types only those
            // starting with vehicle must show the card switch.
            CameraActivity camera = open(c[0], null);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), ((ScanFrameView) camera.findViewById(R.id.srv)).isSquare());
            assertEquals(c[0], c[2], text(camera, R.id.atv));
            assertEquals(c[0], c[0].startsWith("vehicle") ? View.VISIBLE : View.GONE, camera.findViewById(R.id.tv_card_switch).getVisibility());
        }
    }
}
