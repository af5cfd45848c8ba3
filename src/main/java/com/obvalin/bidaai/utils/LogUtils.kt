/*
 * Thin wrappers over Log. Errors use the fixed tag, with "error" when there is no message.
 */
package com.obvalin.bidaai.utils

import android.util.Log

object LogUtils {
    private const val TAG = "scanner"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(t: Throwable?) {
        Log.e(TAG, t?.message ?: "error", t)
    }
}
