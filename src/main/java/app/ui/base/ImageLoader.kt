package app.ui.base

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Full-screen viewer for one picture: the tapped thumbnail is shown at once, the listener loads the
 * full image, and a tap anywhere closes the viewer.
 */
class ImageLoader private constructor(private val url: String?, private val source: ImageView) {
    private var listener: OnImageLoadListener? = null

    interface OnImageLoadListener {
        fun loadImage(iv: ImageView, url: String)
    }

    fun setImageLoadListener(listener: OnImageLoadListener): ImageLoader = apply { this.listener = listener }

    fun start(activity: Activity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val view = ImageView(activity)
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.setImageDrawable(source.drawable)
        view.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (url != null) listener?.loadImage(view, url)
        dialog.show()
    }

    companion object {
        fun setSingleImage(url: String?, source: ImageView) = ImageLoader(url, source)
    }
}
