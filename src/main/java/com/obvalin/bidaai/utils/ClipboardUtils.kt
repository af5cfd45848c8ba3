/*
 * Copies through the application context, so callers need none. A null copies as an empty string
 * labelled "text".
 */
package com.obvalin.bidaai.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.obvalin.bidaai.MintsApplication

object ClipboardUtils {
    @JvmStatic
    fun copyText(text: String?) {
        val cm = MintsApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }
}
