package com.obvalin.bidaai.utils

import android.webkit.CookieManager

object WebViewCleaner {
    /** Drops the session cookies the closed page left behind. */
    @JvmStatic
    fun clean() {
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
    }
}
