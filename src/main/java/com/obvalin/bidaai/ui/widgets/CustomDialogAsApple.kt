/*
 * Builds a title-less dialog through bindClicks, which also routes both button clicks to the
 * listener. The setters write straight into the layout's text views, so they rely on init having
 * set the content.
 */
package com.obvalin.bidaai.ui.widgets

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.obvalin.scanner.R

/** Title, message and two buttons (left/right). */
class CustomDialogAsApple(context: Context, listener: DialogListener) : Dialog(context) {
    init {
        bindClicks(R.layout.dialog_custom_apple, listener, R.id.dialog_btn_left, R.id.dialog_btn_right)
    }

    /**
     * The window title bar is removed, so the title goes into the layout's own text view.
     */
    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.dialog_title).text = title
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.dialog_content).text = content
    }

    fun setLeft(text: String) {
        findViewById<TextView>(R.id.dialog_btn_left).text = text
    }

    fun setRight(text: String) {
        findViewById<TextView>(R.id.dialog_btn_right).text = text
    }
}
