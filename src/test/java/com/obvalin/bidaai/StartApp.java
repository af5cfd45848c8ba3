package com.obvalin.bidaai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.StandIn;

/**
 * Starts the app as Android does (its Application, then the launcher activity of the manifest) with the stand-in
 * server running, and leaves a screenshot of the screen it reaches in target/start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class comes from the manifest's launch intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during setup, such as a dialog shown after resume.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw write real pixels into this ARGB_8888 bitmap sized to
        // the decor view.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so it is drawn onto the
        // canvas separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // 0x99 alpha is 153 of 255, about 60% black, dimming the activity behind the dialog.
            canvas.drawColor(0x99000000);
            View top = dialog.getWindow().getDecorView();
            // The dialog gets 90% of the screen width: 1080 px gives 972 px.
            int width = screen.getWidth() * 9 / 10;
            // Exact width, and at most the screen height.
            top.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            // Centres the dialog: for 1080 px and 972 px the x offset is (1080 - 972) / 2 = 54.
            canvas.translate((screen.getWidth() - width) / 2f, (screen.getHeight() - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
        }
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so Android ignores the quality value of 100.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + (dialog != null && dialog.isShowing()
                ? " with " + dialog.getClass().getSimpleName() : "") + "; screenshot in target/start.png");
    }
}
