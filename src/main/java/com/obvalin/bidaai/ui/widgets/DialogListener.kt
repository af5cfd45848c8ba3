package com.obvalin.bidaai.ui.widgets

import android.app.Dialog
import android.view.View
import android.view.Window

/** Click callbacks of the app's dialogs; the two-argument form hands on to onClick(v) by default. */
open class DialogListener {
    open fun onClick(v: View) {}

    open fun onClick(dialog: Dialog?, v: View?) {
        v?.let { onClick(it) }
    }
}

/** Sets the layout and sends clicks on the given ids to the listener. */
internal fun Dialog.bindClicks(layout: Int, listener: DialogListener?, vararg ids: Int) {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(layout)
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    for (id in ids) findViewById<View>(id)?.setOnClickListener { listener?.onClick(it) }
}
