package cart

import com.telvavik.deliveryguru.cartmanager.Discount
import java.math.BigDecimal

/**
 * One cart price calculation. [total] is what the customer pays, [itemsPrice] the dishes before
 * discounts, [discountedPrice] the dishes after them, [subtractedAmount] what counts towards a
 * minimum order price.
 */
data class CalculatorResult(
    val total: BigDecimal = BigDecimal.ZERO,
    val itemsPrice: BigDecimal = BigDecimal.ZERO,
    val serviceFeePrice: BigDecimal = BigDecimal.ZERO,
    val vatPrice: BigDecimal = BigDecimal.ZERO,
    val deliveryPrice: BigDecimal = BigDecimal.ZERO,
    val totalPrice: BigDecimal = BigDecimal.ZERO,
    val discountedPrice: BigDecimal = BigDecimal.ZERO,
    val discounts: List<Discount> = emptyList(),
    val bonusPoints: Float = 0f,
    val subtractedAmount: Number = BigDecimal.ZERO,
)
