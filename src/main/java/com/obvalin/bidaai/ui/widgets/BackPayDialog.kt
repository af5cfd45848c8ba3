package com.obvalin.bidaai.ui.widgets

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.obvalin.scanner.R

/** Offer shown when leaving the VIP page: cancel, or pay for the plan whose price is shown. */
class BackPayDialog(context: Context, listener: DialogListener) : Dialog(context) {
    init {
        bindClicks(R.layout.dialog_backpay, listener, R.id.iv_dialog_backpay_cancel, R.id.tv_dialog_backpay)
    }

    fun setContent(price: Any?) {
        findViewById<TextView>(R.id.tv_dialog_backpay_price).text = "¥$price"
    }
}
