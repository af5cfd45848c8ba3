/*
 * A title-less dialog with a transparent window, so only the layout's spinner and text show.
 */
package com.obvalin.bidaai.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.obvalin.scanner.R

/** A spinner with a line of text. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun setLoadText(text: String?) {
        findViewById<TextView>(R.id.tv_loading_text).text = text
    }
}
