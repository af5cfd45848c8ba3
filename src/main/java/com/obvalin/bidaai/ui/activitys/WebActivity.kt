/*
 * Shows a web page in an embedded browser under a title bar, using the title and URL the caller
 * put in the launch bundle. initData routes the URL. A URL containing ".apk" loads nothing, and
 * one containing "pgyer" goes to an outside app. Any other non-empty URL loads in BrowserLayout,
 * under a client that blocks or hands off the same kinds of links. Both the title-bar back button
 * and the device back key step back through page history before closing the screen.
 */
package com.obvalin.bidaai.ui.activitys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.net.toUri
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.utils.WebViewCleaner
import com.obvalin.library.widgets.BrowserLayout
import com.obvalin.scanner.stzj.R

class WebActivity : BaseActivity(), View.OnClickListener {

    private var pageUrl: String? = null
    private var pageTitle: String? = null

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Memoizes findViewById per id. A null result is not cached, so a later call looks it up
     * again.
     */
    fun findViewCached(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) return cached
        val view = findViewById<View>(id)
        if (view != null) viewCache[id] = view
        return view
    }

    override fun hasToolbarBackground(): Boolean = false

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_activity_back -> {
                val layout = findViewCached(com.obvalin.scanner.R.id.browser_layout) as BrowserLayout?
                if (layout?.canGoBack() == true) {
                    layout.goBack()
                    return
                }
                finish()
            }
            R.id.iv_activity_quit -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WebViewCleaner.clean()
        // The browser layout's drawing cache and WebView are torn down after the base class has
        // run its own onDestroy.
        val layout = findViewCached(com.obvalin.scanner.R.id.browser_layout) as BrowserLayout?
        layout?.apply {
            destroyDrawingCache()
            destroyWebView()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The device back key follows the same history-first rule as the title-bar back
            // button.
            val layout = findViewCached(com.obvalin.scanner.R.id.browser_layout) as BrowserLayout
            if (layout.canGoBack()) {
                layout.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            // These defaults apply only when a key is absent; initData handles an empty title
            // separately.
            pageTitle = it.getString("web_title", "推荐")
            pageUrl = it.getString("web_url", "")
        }
    }

    override fun getLayoutId(): Int = com.obvalin.scanner.R.layout.activity_web

    override fun initData() {
        val progressBar = findViewCached(com.obvalin.scanner.R.id.pb_web) as ProgressBar
        progressBar.progress = 0
        (findViewCached(com.obvalin.scanner.R.id.tv_activity_title) as TextView).text =
            if (TextUtils.isEmpty(pageTitle)) "推荐" else pageTitle

        // A URL containing .apk stops here: no page loads and the click listeners at the end are
        // not set.
        if (!TextUtils.isEmpty(pageUrl) && pageUrl!!.contains(".apk")) {
            return
        }
        // Links containing pgyer leave the app through ACTION_VIEW, and this screen then closes.
        if (!TextUtils.isEmpty(pageUrl) && pageUrl!!.contains("pgyer")) {
            val uri = pageUrl!!.toUri()
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            finish()
            return
        }

        if (!TextUtils.isEmpty(pageUrl)) {
            val layout = findViewCached(com.obvalin.scanner.R.id.browser_layout) as BrowserLayout
            layout.webView?.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Returning true cancels the WebView's own navigation, so .apk links do not
                    // load inside the page.
                    if (url.contains(".apk")) return true
                    // These links and payment schemes go to whichever app on the device handles
                    // them, not to the WebView.
                    if (url.contains("pgyer") || url.contains("weixin://wap/pay") || url.contains("alipays://platformapi/startApp")) {
                        val uri = url.toUri()
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // With no app for the link, the page simply stays.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                        return true
                    }
                    // All other URLs keep the default handling and load in the WebView.
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            layout.loadUrl(pageUrl!!)
        } else {
            // An empty or missing URL shows a toast and closes the screen.
            showToast("获取URL地址失败")
            finish()
        }

        (findViewCached(com.obvalin.scanner.R.id.tv_activity_back) as ImageView).setOnClickListener(this)
        (findViewCached(com.obvalin.scanner.R.id.iv_activity_quit) as ImageView).setOnClickListener(this)
    }
}
