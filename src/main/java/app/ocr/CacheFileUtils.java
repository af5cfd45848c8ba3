package app.ocr;

import android.content.Context;

import java.io.File;

/**
 * The one picture file the OCR camera writes and every recognizer reads.
 */
public class CacheFileUtils {

    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
