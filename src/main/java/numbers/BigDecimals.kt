/*
 * Tests the sign through signum, so scale is ignored: 0.00 is zero, and -0.01 is not positive.
 */
package numbers

import java.math.BigDecimal

fun BigDecimal.isPositive(): Boolean = signum() > 0

fun BigDecimal.isZero(): Boolean = signum() == 0
