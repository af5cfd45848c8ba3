package com.obvalin.bidaai.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter

object StorageUtils {
    /** Total size of the data partition, e.g. "64.00 GB". */
    fun getTotalStorageSize(context: Context): String =
        Formatter.formatFileSize(context, StatFs(Environment.getDataDirectory().path).totalBytes)
}
