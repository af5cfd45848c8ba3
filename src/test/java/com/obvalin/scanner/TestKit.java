/*
 * Helpers for the Java tests: they draw image files with java.awt and ImageIO, wait on the main
 * looper, and read a view's text or the clipboard. Each kind of image has a fixed file name in the
 * given directory (text.png, qr.png, or plain followed by the colour in decimal and .jpg), so a
 * second call of the same kind in one directory overwrites the first. waitFor moves the looper's
 * clock by 20 ms per step and sleeps 50 ms of real time between steps, so work on other threads
 * can post its result.
 */
package com.obvalin.scanner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/** Pictures the tests make, waiting for work that ends on the main looper, and reading what a page shows. */
public final class TestKit {

    /** Black lines of text on white, as a PNG. */
    public static File text(File dir, String... lines) throws IOException {
        // The height is 120 plus 110 per line; for two lines that is 340, with the baselines at y
        // 130 and 240.
        BufferedImage img = new BufferedImage(900, 120 + 110 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        // Each line starts at x 60 in bold 64-point sans serif, so a long line can run past the
        // 900 px width and be clipped.
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 60, 130 + 110 * i);
        return write(img, new File(dir, "text.png"), "png");
    }

    /** A QR code of the content, made by ZXing. */
    public static File qr(File dir, String content) throws Exception {
        // The encoder fits the code into a 400 by 400 matrix, including its quiet zone.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // A set module becomes black (0) and every other pixel becomes white; TYPE_INT_RGB ignores
        // the top byte.
        for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        return write(img, new File(dir, "qr.png"), "png");
    }

    /** A plain JPEG of one colour. */
    public static File jpeg(File dir, int width, int height, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        // The colour is part of the file name in decimal, so 0xFF0000 gives plain16711680.jpg and
        // different colours can share a directory.
        return write(img, new File(dir, "plain" + rgb + ".jpg"), "jpg");
    }

    private static File write(BufferedImage img, File file, String format) throws IOException {
        ImageIO.write(img, format, file);
        return file;
    }

    /** Runs the main looper, 20 ms of its clock a step, until the probe gives a non-null, non-false answer (at most 60 s). */
    public static <T> T waitFor(Supplier<T> probe) {
        // The limit is 60 s of wall-clock time, and the looper's clock is checked separately from
        // it.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T answer = probe.get();
            // A probe that always returns true ends the wait after one 20 ms step; Boolean.FALSE
            // and null both mean to keep going.
            if (answer != null && !Boolean.FALSE.equals(answer)) return answer;
            // fail throws an AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    public static String clipboard() {
        // The clipboard is read from the application context, which is the one whose copies the
        // tests check.
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
