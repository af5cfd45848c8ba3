/*
 * Formats Date values and second-based timestamps with SimpleDateFormat, building a new formatter
 * on every call from either the caller's pattern or the file-timestamp pattern. Two read-only
 * properties expose the full date-time and compact date patterns; the other stored patterns are
 * not read in this file.
 */
package com.obvalin.bidaai.utils

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 通用的日期、时间格式化工具类
 *
 */
object DateFormatter {
    private var dateFormat = "yyyy-MM-dd"
    private var compactDate = "yyyyMMdd"
    private var dayPattern = "dd"
    private var monthDayPattern = "MM月dd日"
    private var slashDate = "yyyy/MM/dd"
    private var timePattern = "HH:mm:ss"
    private var fullDateTime = "yyyy-MM-dd HH:mm:ss"
    private var compactDateTime = "yyyyMMddHHmmss"
    /**
     * Capital SS is milliseconds in SimpleDateFormat, padded to at least two digits.
     */
    private var fileTimestamp = "yyyyMMdd_HHmmssSS"
    private var chineseDate = "yyyy年MM月dd日"


    /**
     * 将秒级时间戳按指定格式转换为时间字符串
     */
    fun formatTimestamp(time: Long, format: String?): String {
        // Date expects milliseconds, so seconds are multiplied by 1000; for example, 1 becomes
        // 1000 ms after the epoch.
        return SimpleDateFormat(format).format(Date(time * 1000))
    }

    fun formatDate(date: Date?, format: String?): String {
        val formatter = SimpleDateFormat(format)
        return formatter.format(date)
    }

    fun formatFileTimestamp(date: Date?): String {
        val formatter = SimpleDateFormat(fileTimestamp)
        return formatter.format(date)
    }

    val dateTimePattern: String
        get() = fullDateTime

    val compactDatePattern: String
        get() = compactDate
}
