/*
 * Checks whether a time falls within one weekday's opening interval by comparing minutes since
 * midnight. The defaults, 00:00 to 24:00, cover the whole day.
 */
package com.telvavik.deliveryguru.data.api.models

import org.joda.time.DateTime

/** One weekday's opening time, "HH:mm" to "HH:mm"; an end at or before the start runs past midnight. */
data class WorkingHour(
    val day: Int = 1,
    val from: String = "00:00",
    val to: String = "24:00",
    val closedTitle: String? = null,
    val closedSubtitle: String? = null,
    val preorderTitle: String? = null,
    val preorderSubtitle: String? = null,
) {
    fun isWorking(time: DateTime): Boolean {
        val now = time.minuteOfDay
        val start = minutes(from)
        val end = minutes(to)
        // With 10:00 to 22:00, start is 600 and end is 1320, so 22:00 (1320) is closed. With 22:00
        // to 02:00, end 120 is not above start 1320, so both 23:30 (1410) and 01:00 (60) are open.
        // Equal start and end means open all day.
        return if (end > start) now in start until end else now >= start || now < end
    }

    private fun minutes(text: String): Int {
        val parts = text.split(':')
        // A missing minutes part counts as 0, so "9" reads as 540. Non-numeric text throws
        // NumberFormatException.
        return parts[0].trim().toInt() * 60 + (parts.getOrNull(1)?.trim()?.toInt() ?: 0)
    }
}
