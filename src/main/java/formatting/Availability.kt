/*
 * Formats a dish's availability hours and classifies a region's opening state for today.
 */
package formatting

import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.utils.LocaleResources
import com.telvavik.deliveryguru.utils.ValueUtils
import menu.ModifierMenuItem

/** "" when the dish can be ordered at any time, else its hours. */
fun availabilityText(res: LocaleResources, region: Region?, availability: ModifierMenuItem.Availability?): String {
    if (availability == null || (availability.from == null && availability.to == null)) return ""
    // A missing end shows as 24:00 and a missing start as 00:00; for example, a start of 10:00
    // with no end gives 10:00 and 24:00.
    return String.format(res.getString(R.string.dish_available_hours), availability.from ?: "00:00", availability.to ?: "24:00")
}

/** 0 = open now, 1 = closed now but open some time today, 2 = closed all day. */
fun closedStatus(region: Region): Int {
    if (region.restaurantsWorking()) return 0
    // Today is the weekday at the region's UTC offset, not at the device's.
    val today = ValueUtils.nowAt(region.utcOffset).dayOfWeek
    return if (region.shippingMethods.any { it.workingHoursMap().containsKey(today) }) 1 else 2
}
