/*
 * Fills the header title, wires the back icon to finish, and shows the installed version read from
 * the package manager.
 */
package com.obvalin.bidaai.ui.activitys

import android.widget.TextView
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.scanner.R

/** 关于我们: the app's name and version. */
class AboutusActivity : BaseActivity() {

    override fun hasToolbarBackground(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_aboutus

    override fun initView() {
        findViewById<TextView>(R.id.tv_title_header).text = "关于我们"
        findViewById<android.view.View>(R.id.iv_left_icon).setOnClickListener { finish() }
        // Reads this app's own package, so the shown text follows the build's versionName.
        findViewById<TextView>(R.id.tv_aboutus_version).text =
            "版本 " + packageManager.getPackageInfo(packageName, 0).versionName
    }
}
