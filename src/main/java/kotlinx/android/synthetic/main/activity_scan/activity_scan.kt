// Hand-written views of layout activity_scan, as the synthetic plugin gave them (findViewById).
package kotlinx.android.synthetic.main.activity_scan

import android.app.Activity
import android.widget.ImageView
import com.obvalin.scanner.R
import com.obvalin.scanner.ui.widgets.ScanningView

val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.pre_iv: ImageView get() = findViewById(R.id.pre_iv)
val Activity.sv: ScanningView get() = findViewById(R.id.sv)
