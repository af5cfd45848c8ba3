/*
 * Reports total device memory by reading the first line of /proc/meminfo and taking its second
 * whitespace-separated field as kilobytes. It divides that by 1048576 and rounds up to whole
 * gigabytes. If the read or parse fails, it prints the stack trace and returns 0GB.
 */
package com.obvalin.bidaai.utils

import java.io.BufferedReader
import java.io.FileReader
import kotlin.math.ceil

object MemoryInfo {
    val totalMemory: String
        get() {
            val path = "/proc/meminfo"
            var firstLine: String
            val fields: Array<String>
            // Example: 8000000 kB / 1048576 ≈ 7.63, which rounds up to 8GB.
            var totalKb = 0L
            try {
                val fileReader = FileReader(path)
                val reader = BufferedReader(fileReader, 8192)
                //读取meminfo第一行，系统总内存大小
                firstLine = reader.readLine()
                //按连续空白字符分割
                fields = firstLine.split("\\s+".toRegex()).toTypedArray()
                //获得系统总内存，单位是kb
                totalKb = fields[1].toInt().toLong()
                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //kb除以1048576并向上取整，得到以GB为单位的内存大小
            return (ceil(totalKb.toFloat() / 1048576.0).toInt().toString() + "GB")
        }
}
