/*
 * Each draw rebuilds a circle centred in the view whose diameter is the shorter side, clips the
 * canvas to it, then lets the image view draw inside that clip.
 */
package com.obvalin.bidaai.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView clipped to a circle. */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // For example, a 200×100 view gets a circle at (100, 50) with radius 50.
        path.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        // Restoring removes the clip once the image is drawn.
        canvas.restore()
    }
}
