/*
 * Formats epoch milliseconds as local date-time text.
 */
package com.siruhfs.admnmsg

import java.text.SimpleDateFormat
import java.util.Locale

/** Date formatting. */
object DateUtil {
    /**
     * Each call makes a new formatter in the device's time zone.
     */
    fun convertMsToDate1(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(ms)
}
