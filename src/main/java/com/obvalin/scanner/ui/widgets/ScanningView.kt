/*
 * Draws one horizontal line whose height follows an endlessly repeating animator running from 0 to
 * 1 over 1.5 s, restarting from the top each cycle. startScanning shows the view and runs the
 * animator. stopScanning and detaching both cancel it, and stopping also hides the view.
 */
package com.obvalin.scanner.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A scan line sweeping down over the picture while the scan runs.
 */
class ScanningView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.parseColor("#8800E5FF"); strokeWidth = 6f }
    private var fraction = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        // Each frame stores the fraction and invalidates, so onDraw reads the latest position.
        addUpdateListener { fraction = it.animatedValue as Float; invalidate() }
    }

    fun startScanning() {
        visibility = VISIBLE
        animator.start()
    }

    fun stopScanning() {
        animator.cancel()
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        // For example, a height of 800 at fraction 0.5 draws the line at y 400.
        val y = height * fraction
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
    }

    override fun onDetachedFromWindow() {
        // Cancelling on detach stops the endless animator from invalidating a view that has left
        // the window.
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
