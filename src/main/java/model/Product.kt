/*
 * A product with its price and an optional portion size; a product without a portion has null
 * here.
 */
package model

import java.math.BigDecimal

data class Product(
    val id: Long = 0,
    val name: String = "",
    val portion: Portion? = null,
    val price: BigDecimal = BigDecimal.ZERO,
) {
    /** Portion size, e.g. 300 "g". */
    data class Portion(val amount: BigDecimal = BigDecimal.ZERO, val unit: String = "")
}
