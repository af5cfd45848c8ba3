package com.obvalin.bidaai.ui.widgets

import android.app.AlertDialog
import android.content.Context

object DialogUtils {
    /** A message dialog with one button; the button hands the dialog and itself to the listener. */
    @JvmStatic
    fun showDialog(context: Context, message: CharSequence, title: String, button: String, listener: DialogListener) {
        val dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(button, null).create()
        dialog.setOnShowListener {
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setOnClickListener { listener.onClick(dialog, btn) }
        }
        dialog.show()
    }
}
