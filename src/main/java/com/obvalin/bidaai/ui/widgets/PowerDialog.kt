package com.obvalin.bidaai.ui.widgets

import android.app.Activity
import android.app.Dialog
import com.obvalin.scanner.R

/** First-start dialog: the permissions the app uses, with links to the agreement and the policy. */
class PowerDialog(activity: Activity, listener: DialogListener) : Dialog(activity) {
    init {
        setCancelable(false)
        bindClicks(R.layout.dialog_power, listener, R.id.btn_dialogper_back, R.id.btn_dialogper_next,
            R.id.tv_dialogper_agreement, R.id.tv_dialogper_policy)
    }
}
