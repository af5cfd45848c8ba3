package com.obvalin.bidaai.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obvalin.scanner.R

object AvatarLoader {
    /** Loads the picture at url into the view, the default avatar while loading or on failure. */
    @JvmStatic
    fun load(context: Context, url: String?, view: ImageView?) {
        if (view == null) return
        Glide.with(context).load(url).placeholder(R.mipmap.ic_my_avat).error(R.mipmap.ic_my_avat).into(view)
    }
}
