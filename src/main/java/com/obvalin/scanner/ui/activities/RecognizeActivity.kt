/*
 * Screen built on BaseActivity that shows activity_recognize with a toolbar background, binds
 * navigation clicks and tints the nav_wwsb entry, then hands itself to
 * RecognizeActivityInitializer.
 */
package com.obvalin.scanner.ui.activities

import android.view.View
import app.ocr.RecognizeActivityInitializer
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R

class RecognizeActivity : BaseActivity()  {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun hasToolbarBackground() = true

    override fun getLayoutId(): Int {
        return R.layout.activity_recognize
    }

    override fun initView() {
        bindNavigationClicks()
        tintNavChildren(R.id.nav_wwsb)
        RecognizeActivityInitializer.init(this)

    }
}
