package com.obvalin.bidaai.ui.widgets

import android.app.Activity
import android.app.Dialog
import com.obvalin.scanner.R

/** Second prompt after "back" on PowerDialog: agree to go on, or leave the app. */
class PowerDialog2(activity: Activity, listener: DialogListener) : Dialog(activity) {
    init {
        setCancelable(false)
        bindClicks(R.layout.dialog_power2, listener, R.id.btn_dialogper_back, R.id.btn_dialogper_next,
            R.id.tv_dialogper_agreement, R.id.tv_dialogper_policy)
    }
}
