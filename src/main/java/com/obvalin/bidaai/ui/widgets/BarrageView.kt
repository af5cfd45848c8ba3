/*
 * A self-reposting Runnable drives the view: start posts it, and each run adds one item view and
 * then reposts itself after a random delay between the two interval bounds. Item views are built
 * one at a time from the list through the stored factory, placed on a line by their index, slid
 * from the right edge to past the left edge, and removed when the slide ends. onPause and onResume
 * stop and restart the loop while keeping the index; onDestroy ends the loop and clears all views.
 */
package com.obvalin.bidaai.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import kotlin.random.Random

/** Items drift from right to left, one after another, on a number of lines. */
class BarrageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ViewHolder<T> {
        fun getItemView(context: Context, item: T, index: Int): View
    }

    private var count = 0
    private var factory: ((Int) -> View)? = null
    private var lines = 1
    private var minInterval = 1000L
    private var maxInterval = 2000L
    private var animationTime = 5000L
    private var index = 0
    private var started = false
    private val next = object : Runnable {
        override fun run() {
            showNext()
            val lo = minOf(minInterval, maxInterval)
            // The bounds are sorted first, so swapped setters still work; with 1000 and 2000, the
            // next delay is 1000 plus 0 to 1000 ms, both ends included.
            postDelayed(this, lo + Random.nextLong(maxOf(minInterval, maxInterval) - lo + 1))
        }
    }

    fun <T> setData(list: List<T>, holder: ViewHolder<T>) {
        count = list.size
        factory = { i -> holder.getItemView(context, list[i], i) }
    }

    fun setDisplayLines(lines: Int) {
        this.lines = maxOf(1, lines)
    }

    fun setMinIntervalTime(time: Long) {
        minInterval = time
    }

    fun setMaxIntervalTime(time: Long) {
        maxInterval = time
    }

    fun setAnimationTime(time: Long) {
        animationTime = time
    }

    fun start() {
        started = true
        removeCallbacks(next)
        post(next)
    }

    fun onPause() {
        removeCallbacks(next)
    }

    fun onResume() {
        if (started) {
            removeCallbacks(next)
            post(next)
        }
    }

    fun onDestroy() {
        started = false
        removeCallbacks(next)
        removeAllViews()
    }

    private fun showNext() {
        val make = factory ?: return
        if (count == 0) return
        // Cycles through the list: with 3 items, runs 0 to 5 pick items 0, 1, 2, 0, 1, 2.
        val i = index++ % count
        val view = make(i)
        val lp = LayoutParams(view.layoutParams?.width ?: LayoutParams.WRAP_CONTENT, view.layoutParams?.height ?: LayoutParams.WRAP_CONTENT)
        // The line is the item index modulo lines, and the multiply comes before the divide; with
        // height 300 and 3 lines, item 4 gets top margin 100.
        lp.topMargin = (i % lines) * height / lines
        view.translationX = width.toFloat()
        addView(view, lp)
        // Waits for layout so that view.width is known; the view moves until its right edge passes
        // the left side.
        view.post {
            view.animate().translationX(-view.width.toFloat()).setDuration(animationTime)
                .setInterpolator(LinearInterpolator()).withEndAction { removeView(view) }.start()
        }
    }
}
