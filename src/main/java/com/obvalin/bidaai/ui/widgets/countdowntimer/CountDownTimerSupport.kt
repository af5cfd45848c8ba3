/*
 * Makes CountDownTimer restartable: each start cancels the running timer and builds a fresh one
 * with the same duration and interval. Ticks and the finish go to whichever listener is set at
 * that moment.
 */
package com.obvalin.bidaai.ui.widgets.countdowntimer

import android.os.CountDownTimer

/** A CountDownTimer that can be started and stopped again, reporting to its listener. */
class CountDownTimerSupport(private val millisInFuture: Long, private val countDownInterval: Long) {
    private var timer: CountDownTimer? = null
    private var listener: OnCountDownTimerListener? = null

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }

    fun start() {
        // Stopping first keeps one timer live, so a restart never mixes ticks from two runs.
        stop()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                listener?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                // Cleared so a later stop() has nothing to cancel.
                timer = null
                listener?.onFinish()
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }
}
