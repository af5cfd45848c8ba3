package com.obvalin.bidaai.utils

import android.view.View

/** Drops a second click on the same view id within 500 ms. */
object ClickGuard {
    private const val INTERVAL_MS = 500L
    private var lastId: Int? = null
    private var lastTime = 0L

    @JvmStatic
    fun isFastClick(id: Int?): Boolean {
        val now = System.currentTimeMillis()
        val fast = id == lastId && now - lastTime < INTERVAL_MS
        lastId = id
        lastTime = now
        return fast
    }

    @JvmStatic
    fun isFastClick(view: View?): Boolean = isFastClick(view?.id)
}
