/*
 * Sign-based BigDecimal tests, so scale is ignored: 0.00 counts as zero and as not set.
 */
package pricing

import java.math.BigDecimal

object PriceChecks {
    /** A price counts as set when present and not zero. */
    fun isSet(value: BigDecimal?): Boolean = value != null && value.signum() != 0

    fun isPositive(value: BigDecimal): Boolean = value.signum() > 0

    fun isZero(value: BigDecimal): Boolean = value.signum() == 0
}
