/*
 * Drives the OCR home screen under Robolectric, from a button click to the result page. setUp
 * reads OcrHelper's static tokenReady flag by reflection and waits on it, so each test starts past
 * the token gate. The first test sets that flag back to false to see the gate refuse. recognize
 * sets VIP, names the picture to shoot in the camera.picture property, runs the camera activity
 * the click requested and answers it with RESULT_OK, then builds the ResultActivity the host opens
 * next. The tests check the result text, FreehandView's word boxes and random-mode regions, and
 * the copy and fold buttons.
 */
package com.obvalin.scanner.ui.activities;

import static com.obvalin.scanner.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.ocr.OcrHelper;
import app.user.UserManager;

import com.obvalin.bidaai.ui.activitys.VipActivity;
import com.obvalin.scanner.R;
import com.obvalin.scanner.mvp.model.GeneralResult;
import com.obvalin.scanner.mvp.views.FreehandView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** An OCR button passes the token and VIP gates, the camera stand-in shoots, and the result page shows the words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private OCRActivity home;
    /**
     * Reflected handle on OcrHelper's static tokenReady flag; it is read with a null receiver and
     * also written, to close the gate in the first test.
     */
    private Field tokenReady;

    @Before
    public void setUp() throws Exception {
        tokenReady = OcrHelper.class.getDeclaredField("tokenReady");
        tokenReady.setAccessible(true);
        home = Robolectric.buildActivity(OCRActivity.class).setup().get();
        // Buttons refuse to start anything until the token is in, so every test begins after this
        // wait.
        waitFor(this::tokenReady);
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.picture");
    }

    private boolean tokenReady() {
        try {
            return tokenReady.getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Shoots the picture with the OCR camera stand-in; returns the result page the host opens. */
    private ResultActivity recognize(int button, File picture) {
        // VIP is set here and not earlier, so a click outside this helper still meets the VIP
        // gate.
        UserManager.getInstance().setVip(true);
        System.setProperty("camera.picture", picture.getPath());
        home.findViewById(button).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric also records startActivityForResult in the plain started-activity queue;
        // this pops the camera intent from it, so the wait below sees the result page rather than
        // the camera.
        shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(com.baidu.ocr.ui.camera.CameraActivity.class, shot.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is matched to the camera request by its intent and carries only RESULT_OK,
        // with no data intent.
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent page = waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(ResultActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(ResultActivity.class, page).setup().get();
    }

    @Test
    public void textButtonShowsWordsWithBoxesCopyAndFold() throws Exception {
        // With the flag forced false the click only toasts and starts nothing; fetching the token
        // again lifts that gate, but VIP is still unset, so the next click lands on VipActivity.
        tokenReady.set(null, false);
        home.findViewById(R.id.general_button).performClick();
        assertEquals("token还未成功获取", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        OcrHelper.initAccessToken(home);
        waitFor(this::tokenReady);
        home.findViewById(R.id.general_button).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ResultActivity page = recognize(R.id.general_button, text(tmp.getRoot(), "HELLO SCANNER", "OPEN 2024"));
        assertEquals("HELLO SCANNER\nOPEN 2024\n", text(page, R.id.result_edit));
        FreehandView photo = page.findViewById(R.id.iv_photo_view);
        Canvas frame = new Canvas(Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> { // drawn frames load the picture, then the two lines get their boxes
            photo.draw(frame);
            return photo.wordRegions.size() == 2;
        });
        page.findViewById(R.id.resultcopy).performClick();
        assertEquals(text(page, R.id.result_edit), clipboard());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.resultbutton).performClick();
        assertEquals("展开", text(page, R.id.resultbutton));
        assertEquals(View.GONE, photo.getVisibility());
        page.findViewById(R.id.resultbutton).performClick();
        assertEquals(View.VISIBLE, photo.getVisibility());

        // Dropping the second word and setting the result again at scale 1f must leave one box, so
        // the boxes are rebuilt, not added to.
        GeneralResult oneLine = photo.result;
        oneLine.getWords_result().remove(1);
        photo.setGeneralResult(oneLine, 1f);
        assertEquals("a new word list replaces the old boxes", 1, photo.wordRegions.size());

        photo.setRandomMode(true);
        drag(photo, .05f, .15f, .6f);
        drag(photo, .35f, .45f, .6f);
        drag(photo, .75f, .85f, .6f);
        drag(photo, .40f, .80f, .5f); // joins the second and the third
        // In fractions of the width the drags span .05–.15, .35–.45 and .75–.85; the fourth,
        // .40–.80, overlaps the second and third, so they become one region beside the first: 2 in
        // all.
        assertEquals(2, photo.randomRegions.size());
        FreehandView loading = new FreehandView(page, null); // no picture yet
        loading.setRandomMode(true);
        loading.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        loading.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 90, 0));
        assertTrue(loading.randomRegions.isEmpty());
    }

    /** A random-mode drag across the picture from x1 to x2 (fractions of its width), from the top to y. */
    private static void drag(FreehandView photo, float x1, float x2, float y) {
        // Fractions are taken of the picture's source size and mapped to view coordinates; each
        // drag starts at 10% of the height.
        PointF a = photo.sourceToViewCoord(x1 * photo.getSWidth(), .1f * photo.getSHeight());
        PointF b = photo.sourceToViewCoord(x2 * photo.getSWidth(), y * photo.getSHeight());
        // Times 0, 10 and 20 ms make DOWN, MOVE and UP one stroke.
        photo.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        photo.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b.x, b.y, 0));
        photo.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b.x, b.y, 0));
    }

    @Test
    public void idCardButtonShowsFieldLinesAsText() throws Exception {
        String lines = text(recognize(R.id.idcard_button, text(tmp.getRoot(), "SAMPLE CARD")), R.id.result_edit);
        // The card picture gives no address, so the last line reads 地址:null.
        assertTrue(lines, lines.startsWith("名字:") && lines.contains("\n身份证号:") && lines.endsWith("\n地址:null\n"));
        // No log message may contain the ID-number label, so the card fields are not logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("身份证号"));
    }

    @Test
    public void passportButtonShowsKeyedFields() throws Exception {
        // The space after each colon on the picture is gone in the result: NAME: LI LEI becomes
        // NAME:LI LEI.
        assertEquals("NAME:LI LEI\nNO:E1234\n", text(recognize(R.id.pass_port_button, text(tmp.getRoot(), "NAME: LI LEI", "NO: E1234")), R.id.result_edit));
    }

    @Test
    public void qrButtonReadsTheCode() throws Exception {
        assertEquals("scan-me-42\n", text(recognize(R.id.qrcode_recognize_button, qr(tmp.getRoot(), "scan-me-42")), R.id.result_edit));
    }
}
