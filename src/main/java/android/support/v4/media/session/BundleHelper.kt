/*
 * Provides a nullable Long read from a Bundle and the list of suggested cash amounts.
 * cashChangeAmounts filters the notes by range, rounds the total up to each remaining note, then
 * keeps only distinct amounts above the total, in ascending order.
 */
package android.support.v4.media.session

import android.os.Bundle
import java.math.BigDecimal
import java.math.RoundingMode
import r6.AmountRange

/** Small bundle and number helpers. */
object BundleHelper {
    /** The Long stored under [key], or null when there is none. */
    @JvmStatic
    fun getLongOrNull(bundle: Bundle, key: String): Long? = if (bundle.containsKey(key)) bundle.getLong(key) else null

    /**
     * Suggested "pay from" amounts for cash: the total rounded up to each banknote, above the
     * total, ascending. In a range (from, to) the smaller note is only offered while the total is
     * below it; from then on people pay with the larger one. E.g. 430 with notes 100, 200, 500 and
     * range (200, 500) gives 500 (the 200 round-up, 600, is dropped); 130 gives 200 and 500.
     */
    @JvmStatic
    fun cashChangeAmounts(total: Number, banknotes: List<Int>, ranges: List<AmountRange>): List<Number> {
        // Converting through toString keeps a Float or Double's decimal form, not its binary
        // expansion.
        val sum = BigDecimal(total.toString())
        // A note is dropped only when a range starts at that note and the total has reached it; a
        // range's to value is not compared. Empty notes give an empty list.
        return banknotes
            .filter { note -> ranges.none { it.from == note && sum >= BigDecimal(it.from) } }
            .map { note ->
                val notes = BigDecimal(note)
                // For example, ceil(430 / 100) is 5, which times 100 gives 500. A total already on
                // a note multiple, such as 400 with note 100, gives 400 itself, which the next
                // filter drops.
                sum.divide(notes, 0, RoundingMode.CEILING).multiply(notes).toInt()
            }
            .filter { BigDecimal(it) > sum }
            .distinct()
            .sorted()
    }
}
