package cart

import com.telvavik.deliveryguru.cartmanager.Discount
import java.math.BigDecimal

/** Checkout totals. */
data class OrderSummary(
    val serviceFee: BigDecimal = BigDecimal.ZERO,
    val dishesPrice: BigDecimal = BigDecimal.ZERO,
    val certificateDiscount: BigDecimal = BigDecimal.ZERO,
    val totalPrice: BigDecimal = BigDecimal.ZERO,
    val deliveryPrice: BigDecimal = BigDecimal.ZERO,
    val discounts: List<Discount> = emptyList(),
    val bonusAmount: Float = 0f,
)
