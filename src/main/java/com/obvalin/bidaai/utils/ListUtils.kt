package com.obvalin.bidaai.utils

object ListUtils {
    /** A new list with the same items (empty for null). */
    @JvmStatic
    fun <T> copyList(list: List<T>?): MutableList<T> = ArrayList(list ?: emptyList())
}
