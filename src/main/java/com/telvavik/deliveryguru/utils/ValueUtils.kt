/*
 * nowAt turns a seconds offset into a fixed-offset zone, e.g. 10800 s becomes 10 800 000 ms, which
 * is UTC+03:00. regionTime makes the same call, and formatPoints delegates to BonusFormatter.
 */
package com.telvavik.deliveryguru.utils

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.concurrent.TimeUnit

object ValueUtils {
    /** The current time in a region whose offset from UTC is [utcOffsetSeconds]. */
    fun nowAt(utcOffsetSeconds: Int): DateTime =
        DateTime.now(DateTimeZone.forOffsetMillis(TimeUnit.SECONDS.toMillis(utcOffsetSeconds.toLong()).toInt()))

    fun regionTime(utcOffset: Int): DateTime = nowAt(utcOffset)

    fun formatPoints(points: Float): String = BonusFormatter.format(points)
}
