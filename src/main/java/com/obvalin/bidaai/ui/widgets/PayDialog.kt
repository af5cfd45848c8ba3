/*
 * Routes the pay button to the listener and keeps payChannel in step with the radio group.
 */
package com.obvalin.bidaai.ui.widgets

import android.app.Dialog
import android.content.Context
import android.widget.RadioGroup
import com.obvalin.scanner.R

/** Lets the user pick WeChat ("weixin") or Alipay ("alipay") before paying. */
class PayDialog(context: Context, listener: DialogListener) : Dialog(context) {
    /**
     * Stays "alipay" until the group reports a change. Any other checked id, including -1 when
     * cleared, maps to "alipay".
     */
    var payChannel: String? = "alipay"

    init {
        bindClicks(R.layout.dialog_pay, listener, R.id.tv_dialogpay_pay)
        findViewById<RadioGroup>(R.id.rg_dialogpay).setOnCheckedChangeListener { _, id ->
            payChannel = if (id == R.id.rb_dialogpay_weixin) "weixin" else "alipay"
        }
    }
}
