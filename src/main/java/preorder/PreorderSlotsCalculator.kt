/*
 * calculate walks each chosen day from its midnight in intervalMinutes steps and filters and
 * formats the candidate times. The LinkedHashMap keeps the dates in the order they are walked, so
 * they stay chronological.
 */
package preorder

import com.telvavik.deliveryguru.data.api.models.WorkingHour
import com.telvavik.deliveryguru.utils.ValueUtils

/**
 * Pre-order slots in the region's own time: every [intervalMinutes] step of the next [countDays] days
 * (after [skipDays]) that is at least [offsetFromStart] minutes away, inside the working hours and
 * outside the disabled minutes-of-day range. Days without slots are left out.
 */
class PreorderSlotsCalculator(
    private val rangeDisabledStart: Int,
    private val rangeDisabledEnd: Int,
    private val offsetFromStart: Int,
    private val skipDays: Int,
    private val intervalMinutes: Int,
    private val countDays: Int,
    private val utcOffset: Int,
    private val asRanges: Boolean,
    private val workingHours: Map<Int, WorkingHour>
) {
    /** Date ("yyyy-MM-dd") to its slots ("HH:mm", or "HH:mm-HH:mm" with [asRanges]). */
    fun calculate(): Map<String, List<String>> {
        val result = LinkedHashMap<String, List<String>>()
        // A zero or negative interval would make step throw, so it yields no slots instead.
        if (intervalMinutes <= 0) return result
        val now = ValueUtils.nowAt(utcOffset)
        val earliest = now.plusMinutes(offsetFromStart)
        // day counts from today, so skipDays 1 and countDays 2 cover tomorrow and the day after.
        for (day in skipDays until skipDays + countDays) {
            val date = now.withTimeAtStartOfDay().plusDays(day)
            val hours = workingHours[date.dayOfWeek] ?: continue
            // For example, an interval of 30 gives 48 candidates from 00:00 to 23:30; a disabled
            // range of 600 until 660 removes 10:00 and 10:30, because the end is exclusive.
            val slots = (0 until MINUTES_PER_DAY step intervalMinutes).map { date.plusMinutes(it) }
                .filter { !it.isBefore(earliest) && hours.isWorking(it) && it.minuteOfDay !in rangeDisabledStart until rangeDisabledEnd }
                .map { if (asRanges) it.toString("HH:mm") + "-" + it.plusMinutes(intervalMinutes).toString("HH:mm") else it.toString("HH:mm") }
            if (slots.isNotEmpty()) result[date.toString("yyyy-MM-dd")] = slots
        }
        return result
    }

    private companion object {
        const val MINUTES_PER_DAY = 24 * 60
    }
}
