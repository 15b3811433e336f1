/*
 * Formats through the float's decimal string, so 0.1f stays 0.1 rather than taking on the float's
 * binary expansion.
 */
package com.telvavik.deliveryguru.utils

import java.math.BigDecimal
import java.math.RoundingMode

object BonusFormatter {
    /** Points with at most two decimals and no trailing zeros, e.g. 150.0 gives "150", -12.5 gives "-12.5". */
    fun format(points: Float): String =
        BigDecimal(points.toString()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
