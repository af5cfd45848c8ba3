package com.obvalin.bidaai.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object AndroidIdUtils {
    /** The device's ANDROID_ID, or "" when there is no context or it can't be read. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context?): String =
        context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""
}
