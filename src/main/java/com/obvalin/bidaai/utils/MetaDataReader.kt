package com.obvalin.bidaai.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

object MetaDataReader {
    /**
     * Returns "" when the context is null, the key is empty, the app has no meta-data bundle or no
     * string under the key, or the package lookup fails.
     */
    fun readMetaData(ctx: Context?, key: String): String {
        if (ctx == null || TextUtils.isEmpty(key)) return ""
        try {
            val pm = ctx.packageManager
            val ai = pm?.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            val metaData = ai?.metaData
            return if (metaData != null) metaData.getString(key) ?: "" else ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }
}
