package com.telvavik.deliveryguru.data.api.models

/** Pre-order settings; the disabled range is in minutes of the day. */
data class OrderOnTime(
    val enabled: Boolean = false,
    val timeIntervalsEnabled: Boolean = false,
    val intervalMinutes: Int = 0,
    val countDays: Int = 0,
    val offsetFromStart: Int = 0,
    val rangeDisabledStart: Int = 0,
    val rangeDisabledEnd: Int = 0,
)
