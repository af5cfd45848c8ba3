/*
 * Binds seven object-recognition tiles through ActivityInitializer.bindTile, so each tap opens
 * CameraActivity with the matching ScanConstant name as IMAGE_TYPE.
 */
package app.ocr;

import android.app.Activity;

import com.obvalin.scanner.R;
import com.obvalin.scanner.common.ScanConstant;

/**
 * Binds RecognizeActivity's tiles, one per object type, each opening the camera screen for it.
 */
public class RecognizeActivityInitializer {

    /**
     * Must run after the content view is set, and every tile id must be in that layout; otherwise
     * findViewById returns null and the bind throws.
     */
    public static void init(Activity activity) {
        ActivityInitializer.bindTile(activity, R.id.tile_animal, ScanConstant.animal.name());
        ActivityInitializer.bindTile(activity, R.id.tile_plant, ScanConstant.plant.name());
        ActivityInitializer.bindTile(activity, R.id.tile_car, ScanConstant.car.name());
        ActivityInitializer.bindTile(activity, R.id.tile_vine, ScanConstant.vine.name());
        ActivityInitializer.bindTile(activity, R.id.tile_dish, ScanConstant.dish.name());
        ActivityInitializer.bindTile(activity, R.id.tile_landmark, ScanConstant.landmark.name());
        ActivityInitializer.bindTile(activity, R.id.tile_advanced_general, ScanConstant.advanced_general.name());
    }
}
