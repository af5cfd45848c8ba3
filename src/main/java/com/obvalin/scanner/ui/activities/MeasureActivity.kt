/*
 * Screen built on BaseActivity that shows activity_measure with a toolbar background, runs
 * ActivityInitializer on itself, then binds navigation clicks and tints the nav_cjjs entry.
 */
package com.obvalin.scanner.ui.activities

import android.view.View
import app.ocr.ActivityInitializer
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R

class MeasureActivity : BaseActivity() {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun hasToolbarBackground() = true

    override fun getLayoutId(): Int {
        return R.layout.activity_measure;
    }

    override fun initView() {
        ActivityInitializer.init(this)
        bindNavigationClicks()
        tintNavChildren(R.id.nav_cjjs)

    }
}
