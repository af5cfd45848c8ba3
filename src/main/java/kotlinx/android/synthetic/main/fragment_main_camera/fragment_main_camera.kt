// Hand-written views of layout fragment_main_camera, as the synthetic plugin gave them (findViewById).
package kotlinx.android.synthetic.main.fragment_main_camera

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.obvalin.scanner.R
import com.obvalin.scanner.ui.widgets.AlphaTextView
import com.obvalin.scanner.ui.widgets.ScanFrameView

/**
 * Each getter calls findViewById on every access and caches nothing, so it finds views only after
 * a layout with these ids is set, and a missing id fails the non-null return type.
 */
val Activity.previewView: PreviewView get() = findViewById(R.id.previewView)
val Activity.tv_card_switch: TextView get() = findViewById(R.id.tv_card_switch)
val Activity.srv: ScanFrameView get() = findViewById(R.id.srv)
val Activity.atv: AlphaTextView get() = findViewById(R.id.atv)
/**
 * iv_back also exists in the activity_scan package; which one a file gets depends on its import.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_record: TextView get() = findViewById(R.id.tv_record)
val Activity.tv_take_photo: TextView get() = findViewById(R.id.tv_take_photo)
val Activity.tv_album: TextView get() = findViewById(R.id.tv_album)
