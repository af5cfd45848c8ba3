/*
 * Called with the remaining milliseconds each interval, then once on finish.
 */
package com.obvalin.bidaai.ui.widgets.countdowntimer

interface OnCountDownTimerListener {
    fun onTick(millisUntilFinished: Long)

    fun onFinish()
}
