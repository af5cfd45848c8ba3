/*
 * Wires thirteen tiles of an activity's layout to click listeners that start CameraActivity, each
 * passing the name of one ScanConstant or TransConstant value as the IMAGE_TYPE extra. init needs
 * the activity's content view already set, because bindTile finds each tile by id and calls
 * setOnClickListener on the result, which throws on a null view. bindTile is package-visible, so
 * RecognizeActivityInitializer reuses it for its own tiles.
 */
package app.ocr;

import android.app.Activity;
import android.content.Intent;

import com.obvalin.scanner.R;
import com.obvalin.scanner.common.ScanConstant;
import com.obvalin.scanner.common.TransConstant;
import com.obvalin.scanner.ui.activities.CameraActivity;

/**
 * Binds MeasureActivity's tiles: counting, cards, documents, ID photo and translation, each opening
 * the camera screen for its type.
 */
public class ActivityInitializer {

    /**
     * The extra carries the enum constant's declared name, so ScanConstant.bankcard is sent as
     * "bankcard".
     */
    public static void init(Activity activity) {
        bindTile(activity, R.id.tile_measure_count, ScanConstant.measure_count.name());
        bindTile(activity, R.id.tile_idcard_front, ScanConstant.idcard_front.name());
        bindTile(activity, R.id.tile_bankcard, ScanConstant.bankcard.name());
        bindTile(activity, R.id.tile_driving_license, ScanConstant.driving_license.name());
        bindTile(activity, R.id.tile_vehicle_license_front, ScanConstant.vehicle_license_front.name());
        bindTile(activity, R.id.tile_receipt, ScanConstant.receipt.name());
        bindTile(activity, R.id.tile_vat_invoice, ScanConstant.vat_invoice.name());
        bindTile(activity, R.id.tile_general_basic, ScanConstant.general_basic.name());
        bindTile(activity, R.id.tile_accurate_basic, ScanConstant.accurate_basic.name());
        bindTile(activity, R.id.tile_handwriting, ScanConstant.handwriting.name());
        bindTile(activity, R.id.tile_qrcode, ScanConstant.qrcode.name());
        bindTile(activity, R.id.tile_id_photo, ScanConstant.id_photo.name());
        // Translation is the only tile whose type comes from TransConstant rather than
        // ScanConstant.
        bindTile(activity, R.id.tile_translation, TransConstant.translation.name());
    }

    /** The tile opens CameraActivity with the type in its IMAGE_TYPE extra. */
    static void bindTile(final Activity activity, int id, final String type) {
        // The lambda captures activity and type, and each click builds a fresh Intent, so every
        // tap starts the camera screen again.
        activity.findViewById(id).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, CameraActivity.class).putExtra("IMAGE_TYPE", type)));
    }
}
