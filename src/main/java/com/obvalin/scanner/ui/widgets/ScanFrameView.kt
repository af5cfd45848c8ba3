package com.obvalin.scanner.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The frame the picture should fit in: a square for text and objects, a card shape for cards and
 * documents; outside it the preview is dimmed.
 */
class ScanFrameView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var isSquare = true
        private set
    private val dim = Paint().apply { color = Color.parseColor("#66000000") }
    private val border = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }

    fun setIsSquare(square: Boolean) {
        isSquare = square
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width * 0.8f
        val h = if (isSquare) w else w / 1.58f
        val frame = RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, dim)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), dim)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, dim)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, dim)
        canvas.drawRect(frame, border)
    }
}
