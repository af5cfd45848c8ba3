/*
 * Hands the screen's recognition work to OcrHelper. initView wires the shared bottom navigation,
 * highlights this tab and passes the activity to OcrHelper.bindButtons. Results from started
 * screens are forwarded to OcrHelper, and it is released on destroy.
 */
package com.obvalin.scanner.ui.activities

import android.content.Intent
import app.ocr.OcrHelper
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R

/** 文字识别 tab: one button per recognition type, bound by OcrHelper, and the bottom nav. */
class OCRActivity : BaseActivity() {

    override fun hasToolbarBackground() = false

    override fun getLayoutId(): Int = R.layout.activity_ocr

    override fun initView() {
        bindNavigationClicks()
        tintNavChildren(R.id.nav_wzsb)
        OcrHelper.bindButtons(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first so the base classes handle the result before OcrHelper sees it.
        super.onActivityResult(requestCode, resultCode, data)
        OcrHelper.handleActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the activity is still intact.
        OcrHelper.release(this)
        super.onDestroy()
    }
}
